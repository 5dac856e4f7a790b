package android.databinding;

import android.view.View;

import cn.com.elmelor.kdy.LuDanChoiceBinding;
import cn.com.elmelor.kdy.OrderCentreItemBinding;
import cn.com.elmelor.kdy.PersonalCenterBinding;
import cn.com.elmelor.kdy.binding.DhcxBinding;
import cn.com.elmelor.kdy.binding.HzLuDanBinding;
import cn.com.elmelor.kdy.binding.JjldHsBinding;
import cn.com.elmelor.kdy.binding.JjldStBinding;
import cn.com.elmelor.kdy.binding.JjludanBinding;
import cn.com.elmelor.kdy.binding.WtjcxDetialBinding;
import cn.com.elmelor.kdy.binding.WzldFormBinding;
import cn.com.elmelor.kdy.binding.WzldLuDanBinding;
import cn.com.elmelor.kdy.huisen.R;

/**
 * The app's table of data-binding layouts (what the data binding compiler generates per app): it
 * builds the Binding object for a layout's root view, or returns null for a plain layout.
 */
class DataBinderMapper {

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View root, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_jjludan:
                return new JjludanBinding(bindingComponent, root);
            case R.layout.activity_jjld_hs:
                return new JjldHsBinding(bindingComponent, root);
            case R.layout.activity_jjld_st:
                return new JjldStBinding(bindingComponent, root);
            case R.layout.activity_nactivitymber_inquiry:
                return new DhcxBinding(bindingComponent, root);
            case R.layout.activity_wtjcx_detial:
                return new WtjcxDetialBinding(bindingComponent, root);
            // WzldActivity and ErweimaWzldActivity never cast their binding, but read the inputs
            // that the Binding's executeBindings hands to their static bind helpers.
            case R.layout.activity_wzld:
                return new WzldLuDanBinding(bindingComponent, root);
            case R.layout.activity_erweima_wzld:
                return new WzldFormBinding(bindingComponent, root);
            case R.layout.fragment_hzpz_ludan:
                return new HzLuDanBinding(bindingComponent, root);
            case R.layout.fragment_parent:
                return new PersonalCenterBinding(bindingComponent, root);
            case R.layout.item_order_centre:
                return new OrderCentreItemBinding(bindingComponent, root);
            case R.layout.ludan_choice_item:
                return new LuDanChoiceBinding(bindingComponent, root);
            default:
                return null;
        }
    }
}
