/*
 * Edits search conditions, a keyword and a point type, and returns them to the caller. The type is
 * picked in TypeListActivity: the current typeId goes out with request 100, and a result of 101
 * updates typeId, typeName and the label. Confirm packs the typed keyword with the type into
 * result 131 and closes; back closes without setting a result.
 */
package com.zenrilin.qhny.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.TypeListActivity;
import com.zenrilin.qhny.util.AppManager;

public class DeviceSearchActivity extends BaseActivity {

    private TextView tv_point_type;
    private EditText edit_search;
    /**
     * typeId is the caller's current type (empty when none is given) and is sent to the type list
     * as the current choice.
     */
    private String key, typeId = "", typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        // Registers with AppManager so the app's activity stack includes this screen.
        AppManager.getAppManager().addActivity(this);

        initView();
    }

    private void initView() {
        typeName = getIntent().getStringExtra("typeName");
        String id = getIntent().getStringExtra("typeId");
        // A missing extra becomes an empty string, so the type list always gets a non-null current
        // id.
        typeId = id != null ? id : "";
        key = getIntent().getStringExtra("key");

        tv_point_type = findViewById(R.id.tv_point_type);
        edit_search = findViewById(R.id.edit_search);

        // With no type name, whether null or empty, the label shows the all-types text.
        if (typeName != null && !typeName.equals("")) {
            tv_point_type.setText(typeName);
        } else {
            tv_point_type.setText("所有类型");
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");

        RelativeLayout rl_point_type = findViewById(R.id.rl_point_type);
        rl_point_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSearchActivity.this, TypeListActivity.class);
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, 100);
            }
        });

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the left-in, right-out slide when closing through the back control.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is taken from the field at confirm time; the incoming "key" extra is
                // read in initView but never shown in the field.
                key = edit_search.getText().toString();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("typeId", typeId);
                bundle.putString("typeName", typeName);
                intent.putExtras(bundle);
                // Result 131 carries key, typeId and typeName; typeName may still be null if no
                // type was given or picked.
                setResult(131, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 101 from the type picker is used; any other code leaves the current type as
        // it was.
        if (requestCode == 100 && resultCode == 101) {
            String id = data.getStringExtra("value");
            String name = data.getStringExtra("name");
            // The picker's value and name replace the current type and label; the new typeId is
            // also what a later pick sends back to TypeListActivity.
            typeId = id;
            typeName = name;

            tv_point_type.setText(name);
        }
    }
}
