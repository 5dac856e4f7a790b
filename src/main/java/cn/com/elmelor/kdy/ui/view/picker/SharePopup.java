/*
 * A bottom-anchored share sheet that offers six targets in a grid: QQ, SMS, copy link, DingTalk, a
 * WeChat web page and a WeChat mini program. It also shows a QR image loaded from a remote URL.
 * The constructor builds the view, the grid adapter and the listeners. show2 displays the sheet
 * and dims the host window through setWindowAlpha, and the dismiss listener restores full opacity.
 * The grid position picks the share method. The SDK handles are created on first use and then
 * reused. Both WeChat paths reload the QR bitmap as a thumbnail and fall back to a bundled image
 * when that fails.
 */
package cn.com.elmelor.kdy.ui.view.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.pay.QqUiListener;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.melnodex.lib.util.DensityUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopup extends PopupWindow {
    /**
     * Host activity used for inflating, system services, starting intents and window alpha. Only
     * the exit click and show2 check it for null before use.
     */
    private Activity activity;
    private GridView shareGrid;
    private TextView exitText;
    private View anchorView;
    private ImageView qrImage;
    /**
     * Acts only on the exit text's id and ignores any other view.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity == null) return;
            switch (v.getId()) {
                case R.id.pop_share_dialog_exit:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * These three handles stay null until the first share to that target, then are kept for the
     * popup's lifetime. wxApi is shared by both WeChat methods, so whichever runs first creates
     * and registers it.
     */
    private Tencent tencent;
    private IWXAPI wxApi;
    private IDDShareApi ddApi;

    public SharePopup(Activity activity, View anchorView) {
        super();
        this.activity = activity;
        this.anchorView = anchorView;
        // Inflated with a null root, so the size comes from the setWidth and setHeight calls
        // below, not from the layout's root params.
        View v = LayoutInflater.from(activity).inflate(R.layout.pop_share_dialog, null);
        v.setBackgroundColor(Color.WHITE);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the non-null background set next, lets a
        // tap outside the sheet dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setAnimationStyle(R.style.dialogWindowAnim3);
        qrImage = (ImageView) v.findViewById(R.id.id_share_erweim_img);
        shareGrid = (GridView) v.findViewById(R.id.id_share_gv);
        exitText = (TextView) v.findViewById(R.id.pop_share_dialog_exit);
        List<Map<String, Object>> lstMap = new ArrayList<>();
        // imgs and txts are parallel arrays, and index i in both becomes grid position i, which is
        // what onItemClick switches on. Reordering either array means changing the case numbers
        // too. For example, index 4 pairs ic_share_wechat with "微信", and position 4 calls
        // shareToWeChat.
        int[] imgs = new int[]{R.mipmap.ic_qq, R.mipmap.ic_sms, R.mipmap.ic_share_copy_link, R.mipmap.ic_dd, R.mipmap.ic_share_wechat, R.mipmap.ic_mini_program};
        String[] txts = new String[]{"QQ", "短信", "链接", "钉钉", "微信", "小程序"};
        for (int i = 0; i < imgs.length; i++) {
            Map<String, Object> lst1 = new HashMap<>();
            lst1.put("img", imgs[i]);
            lst1.put("txt", txts[i]);
            lstMap.add(lst1);
        }
        // Each map's "img" value goes into id_share_img and its "txt" value into id_share_txt of
        // item_share.
        shareGrid.setAdapter(new SimpleAdapter(this.activity, lstMap, R.layout.item_share, new String[]{"img", "txt"}, new int[]{R.id.id_share_img, R.id.id_share_txt}));
        exitText.setOnClickListener(exitClickListener);
        // Starts at full opacity; the dimming to 0.75 happens only in show2.
        setWindowAlpha(1f);
        // The load is asynchronous, and its callbacks set either the fetched bitmap or the
        // fallback mipmap. The catch covers only exceptions thrown while starting the load, and
        // applies the same fallback.
        try {
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.display(qrImage, "http://cdn.example/pic/uploads/appdownload.png", new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadFailed(ImageView view, String url, Drawable drawable) {
                    qrImage.setImageResource(R.mipmap.czjc_005);
                }

                @Override
                public void onLoadCompleted(ImageView view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    qrImage.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            qrImage.setImageResource(R.mipmap.czjc_005);
        }
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order above: 0 QQ, 1 SMS, 2 copy link, 3 DingTalk, 4
                // WeChat page, 5 mini program.
                switch (position) {
                    case 4:
                        shareToWeChat();
                        break;
                    case 5://小程序
                        shareToWeChatMiniProgram();
                        break;
                    case 2:
                        // Copies a fixed link to the clipboard. Any failure is logged and a toast
                        // suggests another way to share.
                        try {
                            ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            manager.setPrimaryClip(ClipData.newPlainText("text", "http://app.example/"));
                            Toast.makeText(activity, "链接复制成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            LogUtils.e(ex.getMessage());
                            Toast.makeText(activity, "链接复制失败，请用其他方式分享", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 0:
                        shareToQq();
                        break;
                    case 3:
                        shareToDingTalk();
                        break;
                    case 1:
                        shareBySms();
                        break;
                    default:
                        break;
                }
                // Runs after every position, including default and the ones that only show a
                // toast. The WeChat sends finish in load callbacks, so they usually arrive after
                // the sheet has closed.
                dismiss();
            }
        });
        // Restores opacity however the sheet closes: exit text, outside tap or item tap.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);// 设置默认透明度
            }
        });
    }

    /**
     * 微信微信 小程序
     *
     * @param bitmap 二维码
     */
    private void sendWxMiniProgram(Bitmap bitmap) {
        // A null bitmap, from a failed or aborted load, is replaced by the bundled czjc_005 image
        // so a thumbnail is always supplied.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.czjc_005);
        }
        try {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

            miniProgramObj.webpageUrl = "http://app.example/";

            miniProgramObj.userName = "YOUR_MINI_PROGRAM_USERNAME";
            miniProgramObj.path = "pages/index/order/order";
            String txt = "点击打开示例小程序（此二维码是示例APP下载地址）";
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

            msg.title = txt;
            msg.description = txt;
            // Scaled to exactly 150x150 whatever the source aspect ratio, then turned into bytes
            // for thumbData.
            msg.thumbData = DensityUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 150, 150, true), true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag is "webpage" plus the current milliseconds, e.g. 1234567 gives
            // "webpage1234567". The same prefix is used here and in sendWxWebpage.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // WXSceneSession sends to a chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到微信 网页
     *
     * @param bitmap 缩略图，为 null 时使用默认图
     */
    private void sendWxWebpage(Bitmap bitmap) {
        // Same fallback as sendWxMiniProgram: null becomes the bundled image.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.czjc_005);
        }
        try {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = "http://app.example/";
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = "点击下载示例APP";
            msg.description = "示例APP，示例广大优秀业务员的得力助手！";
            // Same 150x150 thumbnail conversion as the mini program message.
            msg.thumbData = DensityUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 150, 150, true), true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享到QQ
    private void shareToQq() {
        // Created once with the application context, then reused for later QQ shares.
        if (tencent == null)
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        final Bundle params = new Bundle();
        // The bundle carries title, summary, image URL, app name and target URL. Results go to the
        // QqUiListener passed below.
        params.putInt("req_type", 1);
        params.putString("title", "点击下载示例APP");
        params.putString("summary", "示例APP，示例广大优秀业务员的得力助手！");
        params.putString("imageUrl", "http://cdn.example/pic/uploads/appdownload.png");
        params.putString("appName", "示例APP");
        params.putString("targetUrl", "http://app.example/");
        tencent.shareToQQ(activity, params, new QqUiListener());
    }

    //分享到钉钉
    private void shareToDingTalk() {
        if (ddApi == null)
            ddApi = DDShareApiFactory.createDDShareApi(activity, "YOUR_DINGTALK_APP_ID", true);
        // Two checks run in order, installed and then API support. Only when both pass is
        // sendDdWebpage called; otherwise a toast explains why.
        if (!ddApi.isDDAppInstalled()) {
            Toast.makeText(activity, "本设备未安装钉钉应用", Toast.LENGTH_SHORT).show();
        } else {
            if (ddApi.isDDSupportAPI()) {
                sendDdWebpage();
            } else {
                Toast.makeText(activity, "本设备上钉钉版本不支持分享", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //短信发送
    public void shareBySms() {
        // "smsto:" with no number leaves the recipient to the user. If no app handles it, a toast
        // is shown instead.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sms.putExtra("sms_body", "示例APP，示例广大优秀业务员的得力助手！点击下载示例APP\nhttp://app.example/");
        try {
            activity.startActivity(sms);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "本设备不支持短信分享", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到钉钉
     */
    private void sendDdWebpage() {
        // Assumes ddApi is already set; it is called only from shareToDingTalk after the lazy
        // creation.
        DDWebpageMessage webPageMessage = new DDWebpageMessage();
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webPageMessage;
        mediaMessage.mTitle = "点击下载示例APP";
        mediaMessage.mContent = "示例APP，示例广大优秀业务员的得力助手！";
        // DingTalk gets the thumbnail as a URL to fetch, unlike WeChat, which receives bitmap
        // bytes.
        mediaMessage.mThumbUrl = "http://cdn.example/pic/uploads/appdownload.png";
        webPageMessage.mUrl = "http://app.example/";

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        ddApi.sendReq(req);
    }

    /**
     * Returns silently without a host or anchor. Otherwise it shows the sheet at the bottom of the
     * anchor's window and then dims the activity.
     */
    public void show2() {
        if (activity == null) return;
        if (anchorView == null) return;
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.75f);
    }

    /**
     * Changes the host activity's whole window, not the popup. There is no null check here, so
     * activity must be set; the constructor already calls this.
     */
    public void setWindowAlpha(float f) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Only logs; nothing is passed on to the share SDKs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult回调结果");
    }

    /**
     * 微信分享
     */
    public void shareToWeChat() {//ic_share_wechat
        // Lazily creates and registers the shared WeChat handle, the same as in
        // shareToWeChatMiniProgram.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // A supported API level below the fixed minimum is treated as WeChat missing. A toast is
        // shown and nothing is sent.
        boolean supportWx = wxApi.getWXAppSupportAPI() >= 0x22000001;
        if (!supportWx) {
            Toast.makeText(activity, "请安装微信应用！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reuses qrImage as the load target, so a successful load also redraws the QR in the
        // sheet. The callbacks pass the bitmap, or null on failure, to sendWxWebpage.
        try {
            ImageView imageView = qrImage;
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.display(imageView, "http://cdn.example/pic/uploads/appdownload.png", new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadFailed(ImageView view, String url, Drawable drawable) {
                    sendWxWebpage(null);
                }

                @Override
                public void onLoadCompleted(ImageView view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    sendWxWebpage(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendWxWebpage(null);
        }
    }

    /**
     * 微信小程序分享
     */
    public void shareToWeChatMiniProgram() {
        // Same flow as shareToWeChat, but each branch ends in sendWxMiniProgram.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        boolean supportWx = wxApi.getWXAppSupportAPI() >= 0x22000001;
        if (!supportWx) {
            Toast.makeText(activity, "请安装微信应用！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A load failure or a synchronous exception still sends the message, using the bundled
        // thumbnail via null.
        try {
            ImageView imageView = qrImage;
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.display(imageView, "http://cdn.example/pic/uploads/appdownload.png", new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadFailed(ImageView view, String url, Drawable drawable) {
                    sendWxMiniProgram(null);
                }

                @Override
                public void onLoadCompleted(ImageView view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    sendWxMiniProgram(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendWxMiniProgram(null);
        }
    }
}
