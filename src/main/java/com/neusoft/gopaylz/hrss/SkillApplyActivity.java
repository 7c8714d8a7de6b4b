/*
 * Shows the skill-subsidy result that arrives as a serialized S542ResultDto extra. The result
 * fills one padded text view through the hrss_skill_apply_content format string.
 */
package com.neusoft.gopaylz.hrss;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.hrss.data.S542ResultDto;

/**
 * 技能补贴申领：显示资格查询结果（extra "S542ResultDto"）
 */
public class SkillApplyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hrss_skill_apply_title);
        S542ResultDto dto = (S542ResultDto) getIntent().getSerializableExtra("S542ResultDto");
        TextView textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        textView.setTextSize(16);
        // Without the extra, the screen shows an empty text view.
        if (dto != null) {
            // The arguments go in the order name, id number, certificate name, level, number, date
            // and subsidy, and the format string's placeholders must follow that order.
            textView.setText(getString(R.string.hrss_skill_apply_content, dto.getName(), dto.getIdNo(),
                    dto.getCertName(), dto.getCertLevel(), dto.getCertNo(), dto.getCertDate(), dto.getSubsidy()));
        }
        setContentView(textView);
    }
}
