// Stand-in for ScanCaptureAct of the ZBar QR scanner: instead of the camera, the user types the
// code's text; "确定" returns it as RESULT_OK with the extra "SCAN_RESULT", Back cancels.
package com.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanCaptureAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        code.setHint("请输入二维码内容");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
            finish();
        });
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }
}
