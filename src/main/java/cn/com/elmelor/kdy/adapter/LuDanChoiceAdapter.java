/*
 * Shows a single-choice list of LuDanChoiceModel rows using the data-binding RecyclerAdapter base,
 * with one radio button per row. Tapping a radio button clears the checked flag on every model,
 * sets it on the tapped one, sends its radio text and position to the ResultCallback, and then
 * redraws all rows. On bind, the checked model gets a check drawable at the right edge of its
 * button and every other row gets none, so the models' flags alone decide what is shown.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import cn.com.elmelor.kdy.LuDanChoiceBinding;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanChoiceModel;
import cn.com.elmelor.kdy.task.ResultCallback;

import java.util.List;

public class LuDanChoiceAdapter extends RecyclerAdapter {
    private List<LuDanChoiceModel> choices;
    private ResultCallback choiceListener;

    public LuDanChoiceAdapter(Context context, List<LuDanChoiceModel> choices,
                              ResultCallback choiceListener) {
        super(context, choices, R.layout.ludan_choice_item);
        // This is the same list given to the base class, so getItem and the click loop below work
        // on the same model objects.
        this.choices = choices;
        this.choiceListener = choiceListener;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
        // The binding is non-null only when the base class inflated ludan_choice_item through
        // DataBindingUtil.
        LuDanChoiceBinding choiceBinding = (LuDanChoiceBinding) choiceViewHolder.getBinding();
        final LuDanChoiceModel item = (LuDanChoiceModel) getItem(position);
        choiceBinding.setChoice(item);
        // A new listener is attached on every bind, so the captured position always matches the
        // row this recycled holder now shows.
        choiceViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LuDanChoiceModel choice : choices) {
                    choice.setRadioChecked(false);
                }
                choices.get(position).setRadioChecked(true);
                choiceListener.onResult(choices.get(position).getRadioText(), position);
                // A full refresh is needed because the row that was checked before may be
                // elsewhere in the list and must lose its drawable.
                notifyDataSetChanged();
            }
        });
        Resources resources = context.getResources();
        if (item.getRadioChecked()){
            Drawable drawable = resources.getDrawable(R.mipmap.ld_icon03);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its minimum size, or it would have no area to draw in.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            choiceViewHolder.radioButton.setCompoundDrawables(null,null,drawable,null);
        }else {
            // Clears the drawable a recycled holder may still carry from a checked row it showed
            // earlier.
            choiceViewHolder.radioButton.setCompoundDrawables(null,null,null,null);
        }
    }

    class ChoiceViewHolder extends BindingViewHolder {
        public RadioButton radioButton;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.id_ludan_choice_item_radio);
        }
    }
}
