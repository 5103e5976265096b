/*
 * Shows a list of roles passed in the launching intent, lets the user pick one by tapping it, and
 * returns the chosen position as the result. A tap marks the row in the adapter, records its
 * position and enables the OK menu item, which starts disabled. Pressing OK puts that position
 * into the result intent and closes the screen.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.RoleSelectAdapter;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;

public class RoleSelectedActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    private ListView mLv_entRoles;

    private RoleSelectAdapter mAdapter;

    private ArrayList<EntRoleData> mEntRoles;

    /**
     * -1 means nothing has been picked yet; only a tapped row's position replaces it.
     */
    private int mPosition = -1;

    private MenuItem mOk_Btn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_role_view_layout);

        setTitle(R.string.select_container_select_role);

        // This is null when the extra is absent. No adapter is set in that case, and the list
        // shows its empty view.
        mEntRoles = getIntent().getParcelableArrayListExtra("role_datas");
        mLv_entRoles = (ListView) findViewById(R.id.list);
        mLv_entRoles.setEmptyView(findViewById(R.id.empty_ll));

        if (mEntRoles != null) {
            mAdapter = new RoleSelectAdapter(this, mEntRoles);
            mLv_entRoles.setAdapter(mAdapter);
        }
        mLv_entRoles.setOnItemClickListener(this);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_next, menu);
        mOk_Btn = menu.findItem(R.id.btn_menu_next);
        mOk_Btn.setTitle(R.string.menu_ok);
        mOk_Btn.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps only come from rows of mAdapter's list, so the adapter is set by the time this
        // runs.
        mAdapter.setSelection(position);
        mAdapter.notifyDataSetChanged();
        mPosition = position;
        mOk_Btn.setEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.btn_menu_next) {
            Intent data = new Intent();
            // The extra holds an index into the received role list, not the role itself, so the
            // caller must look it up in the list it sent.
            data.putExtra("role_selected_item", mPosition);
            setResult(RESULT_OK, data);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void finish() {
        super.finish();
    }
}
