/*
 * Shows a titled list of radio buttons built from a key-to-label map in the launching Intent, and
 * hands the chosen key and label back to the caller. onPreLoad reads the map, the title and the
 * preselected key. onLoadData builds one button for each option with a non-blank label. A tap
 * returns that option at once through onCheckedChanged. A back press or the title bar's back
 * button returns whatever checkedId holds. Results always carry RESULT_OK with the extras
 * resultKey and resultValue.
 */
package com.jaltatia.mf.ui.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.SerializableMap;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseSingleChooseActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener{

    protected RadioGroup radioGroup;
    protected String checkedId;
    protected String title;
    protected Map<String,String> options;

    /**
     * Both result paths go through here. resultValue is null when the key is not found in options.
     */
    private void setResultAndFinish(String key, String value){
        Intent intent = new Intent();
        intent.putExtra("resultKey", key);
        intent.putExtra("resultValue", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnCheckedOption(){
        // The value is looked up by checkedId, so if no key was preselected or the key is absent
        // from options, resultValue comes back null.
        setResultAndFinish(checkedId, options.get(checkedId));
        finish();
    }

    @Override
    protected void findView(View view) {
        this.radioGroup = (RadioGroup) view.findViewById(R.id.rg_base_single_choose);
    }

    @Override
    public void onBackPressed() {
        returnCheckedOption();
    }

    @Override
    protected void onInitFinished() {

    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_base_single_choose);
    }

    @Override
    protected void onPreLoad() {
        SerializableMap serialize = (SerializableMap) getIntent().getSerializableExtra("optionMap");
        // The map must be a LinkedHashMap or this cast throws. Its insertion order becomes the
        // on-screen order of the buttons in onLoadData.
        options = (LinkedHashMap) serialize.getMap();
        title = getIntent().getStringExtra("title");
        // Falls back to a default prompt when the caller sends no title or a blank one.
        if(CommonUtils.isNullOrBlank(title)){
            title = "请选择";
        }
        checkedId = getIntent().getStringExtra("checkedId");
    }

    @Override
    protected void onPostLoad() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onLoadData() {
        RadioButton rBtn = null;
        Context context = BaseSingleChooseActivity.this;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        //加载选项数据
        Set<Map.Entry<String,String>> entrys = options.entrySet();
        for(Iterator<Map.Entry<String, String>> iter = entrys.iterator(); iter.hasNext();){
            Map.Entry<String, String> entry = iter.next();
            // An option with a null or blank label gets no button, but it still counts for the
            // hasNext divider check below.
            if(CommonUtils.isNullOrBlank(entry.getValue())){
                continue;
            }
            rBtn = AppUtil.inflateRadioButton(context);
            rBtn.setText(entry.getValue());
            // The option key is kept on the button tag so onCheckedChanged can send it back.
            rBtn.setTag(entry.getKey());
            radioGroup.addView(rBtn, AppUtil.createItemLayoutParams(this));
            //设置默认选中值
            if(!CommonUtils.isNullOrBlank(checkedId) && checkedId.equals(entry.getKey())){
                rBtn.setChecked(true);
            }
            //装入分割线
            if(iter.hasNext()){
                // A padded divider goes between options and a plain one after the final map entry.
                // If the final entry has a blank label, the last visible button gets the padded
                // divider.
                radioGroup.addView(layoutInflater.inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                radioGroup.addView(layoutInflater.inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }

        //加载页面元素并设置点击事件
        setTitleText(title);
        showBackButton();
        this.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCheckedOption();
            }
        });

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rBtn = (RadioButton) findViewById(checkedId);
        // The int reported by the RadioGroup is the checked view's id, not the option key. The key
        // that is returned comes from the button tag.
        this.checkedId = String.valueOf(checkedId);
        setResultAndFinish(rBtn.getTag().toString(), rBtn.getText().toString());
    }

}
