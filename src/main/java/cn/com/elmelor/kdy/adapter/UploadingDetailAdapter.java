/*
 * Lists stored scan and photo records, showing each one's bill code, shortened time, upload state
 * and a readable type label. getView maps each record's scan type to a label and to a DELETE
 * statement on the table holding that record, keyed by its id. Tapping the row's condition view
 * passes that statement and the record to the ListDataCallback given to setListener. Without a
 * listener the tap does nothing. Data comes through setData, and a null list shows no rows.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.ListData;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.ListDataCallback;
import cn.com.elmelor.kdy.utils.PhoneUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 扫描传输适配器
 * 
 *
 */
public class UploadingDetailAdapter extends BaseAdapter {
	/**上下文*/
	private Context context;
	/**数据*/
	private List<ListData> data;
	/**点击事件接口*/
	private ListDataCallback listener;
	/**构造*/
	public UploadingDetailAdapter(Context context) {
		this.context = context;
	}
	/**设置数据接口*/
	public void setListener(ListDataCallback listener){
		this.listener=listener;
	}
	/**设置数据*/
	public void setData(List<ListData> data) {
		this.data = data;
		// Replacing the list triggers a redraw of the visible rows.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Before setData is called the list is null, and that counts as zero rows.
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		if (data == null) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadingViewHolder holder;
		// Rows are recycled: the holder keeps the views that ViewUtils.inject filled in, so the
		// lookup runs once per inflated row.
		if (convertView == null) {
			holder = new UploadingViewHolder();
			// 使用自定义的布局文件作为Layout
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_uploadingdeta, null);
			ViewUtils.inject(holder, convertView);
			
			convertView.setTag(holder);
		} else {
			holder = (UploadingViewHolder) convertView.getTag();
		}

		final ListData item = data.get(position);
		if(item!=null){
			
			holder.number.setText(item.getBillCode());//单号
			String opTime = item.getOpTime();
			// Drops the last three characters and turns dashes into slashes, so a value shaped
			// like yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd HH:mm. opTime must be non-null with at
			// least three characters.
			int length = opTime.length();
			opTime=opTime.substring(0, length-3);
			opTime = opTime.replace("-","/");
			holder.time.setText(opTime);
			
			//设置显示
			if("1".equals(item.getIsupload())){
				holder.success.setVisibility(View.VISIBLE);
				holder.condition.setVisibility(View.GONE);
			}else{
				holder.success.setVisibility(View.GONE);
				holder.condition.setVisibility(View.VISIBLE);
			}
			// The raw type is shown first and replaced below when a branch matches. Types that
			// match nothing, and 称重稽查, keep the raw text.
			holder.sort.setText(item.getScanType());
			// A new buffer is made for each row and captured by that row's click handler, so each
			// handler deletes only its own record. It stays empty when no branch matches.
			final StringBuffer sqlBuffer=new StringBuffer();
			String scanType = item.getScanType();
			// Numeric types are photo records, and paired codes share a label. Most delete from
			// DDPPS_OPT_IMG, while 12 and 14 use other tables. A numeric code outside 1 to 14
			// leaves the label blank and the statement empty.
			if (PhoneUtils.isNumeric(scanType)) {
				String cnScanType="";
				switch (scanType) {
				case "1":
				case "2":
					cnScanType = "拍照.揽件";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "3":
				case "4":
					cnScanType="拍照.身份证";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "5":
				case "6":
					cnScanType="拍照.回单";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "7":
				case "8":
					cnScanType="拍照.破碎";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "9":
				case "10":
					cnScanType="拍照.无面单";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "11":
					cnScanType="拍照.指定签";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "12":
					cnScanType="拍照.散客";
					//散客拍照信息只保存在身份证中
					sqlBuffer.append("delete from DDPPS_IDCARDINFO where id = '"+item.getId()+"'");
					break;
				case "13":
					cnScanType="拍照.动态";
					sqlBuffer.append("delete from DDPPS_OPT_IMG where id = '"+item.getId()+"'");
					break;
				case "14":
					cnScanType="拍照.问题";
					sqlBuffer.append("delete from problem_img where id = '"+item.getId()+"'");
					break;
				}
				holder.sort.setText(cnScanType);
			}else if("完整录单".equals(scanType)||"杭州录单".equals(scanType)){
				sqlBuffer.append("delete from DDPPS_LUDAN where id = '"+item.getId()+"'");
				holder.sort.setText("录单.完整");;
			}else if("精简录单".equals(scanType)){
				sqlBuffer.append("delete from DDPPS_LUDAN where id = '"+item.getId()+"'");
				holder.sort.setText("录单.精简");
			}else if("称重稽查".equals(scanType)){
				sqlBuffer.append("delete from DDPPS_CHECK where id = '"+item.getId()+"'");
			}else if("问题件".equals(scanType)){
				holder.sort.setText("问题件");
				sqlBuffer.append("delete from problem WHERE id = '"+item.getId()+"'");
			}else if("留仓".equals(scanType)){
				holder.sort.setText("留仓");
				sqlBuffer.append("delete from LCJ_INFO WHERE id = '"+ item.getId() +"'");
			}else if("转件".equals(scanType)){
				holder.sort.setText("转件");
				sqlBuffer.append("delete from ZJ_INFO WHERE id = '" + item.getId() + "'");
			}else if(PhoneUtils.isScanType(scanType)){
				// For 签收 the character 收 is removed, and for other types 件 is removed, so 签收 shows
				// as 扫描.签.
				String before = "签收".equals(scanType)?"收":"件";
				String cnScanType = scanType.replace(before, "");
				holder.sort.setText("扫描."+cnScanType);
				sqlBuffer.append("delete from DDPPS_OPT_INFO where id = '"+item.getId()+"'");
			}
			
			// A new listener is set on every bind, so a recycled view never keeps the previous
			// row's statement.
			holder.condition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onData(sqlBuffer,item);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Each field is filled by ViewUtils.inject from the layout id in its annotation.
	 */
	public final class UploadingViewHolder {
		@ViewInject(R.id.item_uploadingdeta_number)
		private TextView number;//单号
		@ViewInject(R.id.item_uploadingdeta_time)
		private TextView time;//时间
		@ViewInject(R.id.item_uploadingdeta_condition)
		private TextView condition;//上传状态
		@ViewInject(R.id.item_uploadingdeta_success)
		private TextView success;//上传状态
		@ViewInject(R.id.item_uploadingdeta_sort)
		private TextView sort;// 类型
	}

}
