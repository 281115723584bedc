/*
 * Menu screen whose four rows each open a separate activity for one kind of disease history. The
 * title's left button is shown and sent to onClick together with the rows.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class DiseaseHistoryActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton imageButton;
    private TextView titleTv;
    private View pastDisease;
    private View familyDisease;
    private View heredityDisease;
    private View disabilityDisease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diseasehistory);

        imageButton = (ImageButton) this.findViewById(R.id.left);
        titleTv = (TextView) this.findViewById(R.id.title);
        // The left button is hidden by default in the layout flow here, so it is made visible
        // before its listener is set.
        imageButton.setVisibility(View.VISIBLE);
        titleTv.setText("疾病史");
        imageButton.setOnClickListener(this);

        pastDisease = this.findViewById(R.id.activity_diseasehistory_pastDisease);
        familyDisease = this.findViewById(R.id.activity_diseasehistory_familyDisease);
        heredityDisease = this.findViewById(R.id.activity_diseasehistory_heredityDisease);
        disabilityDisease = this.findViewById(R.id.activity_diseasehistory_disabilityDisease);

        pastDisease.setOnClickListener(this);
        familyDisease.setOnClickListener(this);
        heredityDisease.setOnClickListener(this);
        disabilityDisease.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles shared views such as the left title button. Ids not listed in the
        // switch do nothing more here.
        super.onClick(v);
        Intent intent;
        // Each case only starts its activity without extras, so the target screens load their data
        // on their own.
        switch(v.getId()) {
            case R.id.activity_diseasehistory_pastDisease:
                intent = new Intent(this, JiwangshiActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_diseasehistory_familyDisease:
                intent = new Intent(this, JiazushiActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_diseasehistory_heredityDisease:
                intent = new Intent(this, YichuanbingActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_diseasehistory_disabilityDisease:
                intent = new Intent(this, JibingActivity.class);
                startActivity(intent);
                break;
        }
    }
}
