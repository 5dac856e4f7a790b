/*
 * Shows a province, city and area picker as three wheels in a dialog, drawing names from the
 * nested arrays in AddressData, and reports the chosen names. Three indexes select PROVINCES[p],
 * CITIES[p][c] and COUNTIES[p][c][a]. updateWheels shows the wheels at those indexes, both at
 * creation and after setSelection. Turning the province wheel resets the city and area wheels to
 * their first entries, and turning the city wheel resets the area wheel; setCities and setAreas do
 * the reset and also set the selected names. Confirm hands the three names and dialogType to the
 * listener, and every click dismisses.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.AddressData;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.ui.selecctcity.OnWheelChangedListener;
import com.melnodex.lib.ui.selecctcity.OnWheelScrollListener;
import com.melnodex.lib.ui.selecctcity.WheelView;
import com.melnodex.lib.ui.selecctcity.adapter.AbstractWheelTextAdapter;

public class LocationPickerDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private WheelView provinceWheel,cityWheel,areaWheel;

    private LocationWheelAdapter provinceAdapter, cityAdapter, areaAdapter;

    private TextView confirmView,cancelView;
    /**
     * Names sent on confirm. updateWheels, setCities, setAreas and the change listeners keep them
     * in step with the wheels.
     */
    private String selectedProvince, selectedCity, selectedArea;
    /**
     * Positions into the AddressData arrays. They default to 0, so without setSelection the picker
     * shows the first province, its first city and that city's first area.
     */
    private int provinceIndex, cityIndex, areaIndex;
    private int[] selection;
    /**
     * Passed back unchanged to the listener, so one listener can tell which dialog fired.
     */
    private int dialogType;

    private OnLocationSelectedListener listener;

    public LocationPickerDialog(Context context,int dialogType) {
        super(context, R.style.DatePickerDialog);
        this.context = context;
        this.dialogType = dialogType;
    }

    /**
     * Shows all three wheels at provinceIndex, cityIndex and areaIndex and sets the selected names
     * from them. Each adapter is created once and is afterwards only handed the new array. It uses
     * the wheels found in onCreate, so it can only run after onCreate.
     */
    private void updateWheels() {
        // If setCurrentItem fires the change listeners added in onCreate, they overwrite cityIndex
        // and areaIndex. These copies put the requested values back before the city and area
        // lookups.
        int city = cityIndex, area = areaIndex;
        selectedProvince = AddressData.PROVINCES[provinceIndex];
        if (provinceAdapter==null)provinceAdapter = new LocationWheelAdapter(context,AddressData.PROVINCES);
        else provinceAdapter.setItems(AddressData.PROVINCES);

        provinceWheel.setVisibleItems(3);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(provinceIndex);
        cityIndex = city;
        areaIndex = area;
        //--城市数据
        selectedCity = AddressData.CITIES[provinceIndex][cityIndex];
        if (cityAdapter==null) cityAdapter =new LocationWheelAdapter(context,AddressData.CITIES[provinceIndex]);
        else cityAdapter.setItems(AddressData.CITIES[provinceIndex]);

        cityWheel.setVisibleItems(3);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(cityIndex);
        areaIndex = area;
        //--地区数据
        selectedArea = AddressData.COUNTIES[provinceIndex][cityIndex][areaIndex];
        if (areaAdapter==null) areaAdapter = new LocationWheelAdapter(context,AddressData.COUNTIES[provinceIndex][cityIndex]);
        else areaAdapter.setItems(AddressData.COUNTIES[provinceIndex][cityIndex]);
        areaWheel.setVisibleItems(3);
        areaWheel.setViewAdapter(areaAdapter);
        areaWheel.setCurrentItem(areaIndex);
    }

    /**
     * Shows a new city list at its first entry. provinceIndex must already point at the province
     * the list came from, because selectedCity is read from CITIES[provinceIndex][0].
     */
    private void setCities(String[] cities){
        cityAdapter = new LocationWheelAdapter(context,cities);
        cityWheel.setVisibleItems(3);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);

        selectedCity = AddressData.CITIES[provinceIndex][0];
    }

    /**
     * Shows a new area list at its first entry and reads selectedArea from
     * COUNTIES[provinceIndex][cityIndex][0], so both indexes must be current before the call.
     */
    private void setAreas(String[] areas){
        areaAdapter = new LocationWheelAdapter(context,areas);
        areaWheel.setVisibleItems(3);
        areaWheel.setViewAdapter(areaAdapter);
        areaWheel.setCurrentItem(0);

        selectedArea = AddressData.COUNTIES[provinceIndex][cityIndex][0];
    }

    /**
     * Wheel adapter over an array, shown through the item_location layout. getItemText casts each
     * entry to CharSequence, so T must be a character type such as the String arrays used here.
     * setItems only swaps the array; updateWheels follows it with setViewAdapter.
     */
    private class LocationWheelAdapter<T> extends AbstractWheelTextAdapter {
        T[] items;

        protected LocationWheelAdapter(Context context, T[] items) {
            super(context, R.layout.item_location);
            this.setItemTextResource(R.id.item_location_txt);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return (CharSequence) items[index];
        }

        public void setItems(T[] items){
            this.items = items;
        }
    }

    public void setOnLocationSelectedListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Applies a province, city and area index triple only when the array has exactly three
     * entries; any other length is stored and otherwise ignored. It redraws through updateWheels,
     * so it must be called after the dialog has been created.
     */
    public void setSelection(int[] selection) {
        this.selection = selection;
        if (selection.length==3){
            provinceIndex =selection[0];
            cityIndex = selection[1];
            areaIndex = selection[2];
            updateWheels();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view reports the names; cancel just dismisses.
        switch (v.getId()) {
            case R.id.id_item_location_confirm:
                if (listener != null) {
                    listener.onClick(dialogType, selectedProvince, selectedCity, selectedArea);
                }
                break;
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location);
        provinceWheel = (WheelView)findViewById(R.id.id_location_province);
        cityWheel = (WheelView) findViewById(R.id.id_location_city);
        areaWheel = (WheelView) findViewById(R.id.id_location_area);
        confirmView = (TextView) findViewById(R.id.id_item_location_confirm);
        cancelView = (TextView) findViewById(R.id.id_item_location_cancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Fills the wheels from the current indexes before the change listeners below are added.
        updateWheels();
        // A new adapter over the same PROVINCES array, so text read from it by index matches what
        // the wheel shows.
        provinceAdapter = new LocationWheelAdapter(context, AddressData.PROVINCES);
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                // provinceIndex is set first because setCities and setAreas both read it.
                provinceIndex = wview.getCurrentItem();
                String currentItemValue = (String) provinceAdapter.getItemText(provinceIndex);
                selectedProvince = currentItemValue;
                try {
                    // Both lower wheels restart at their first entry for the new province.
                    setCities(AddressData.CITIES[provinceIndex]);
                    setAreas(AddressData.COUNTIES[provinceIndex][0]);
                } catch (Exception e) {}
            }
        });
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) provinceAdapter.getItemText(wheelView.getCurrentItem());
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                // cityIndex is set first because setAreas reads it to find selectedArea.
                cityIndex = wview.getCurrentItem();
                String currentItemValue = (String) cityAdapter.getItemText(cityIndex);
                selectedCity = currentItemValue;
                try {
                    setAreas(AddressData.COUNTIES[provinceIndex][cityIndex]);
                } catch (Exception e) {}
            }
        });
        cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) cityAdapter.getItemText(wheelView.getCurrentItem());
            }
        });

        areaWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                // Only the area name changes; the province and city stay as they were.
                areaIndex = wview.getCurrentItem();
                String currentItemValue = (String) areaAdapter.getItemText(areaIndex);
                selectedArea = currentItemValue;
            }
        });
        areaWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) areaAdapter.getItemText(wheelView.getCurrentItem());
            }
        });

    }

    public static interface OnLocationSelectedListener {
        void onClick(int dialogType, String province, String city, String area);
    }


}
