/*
 * Lists saved logins from a List of strings the caller owns. Each string is shown by its account
 * field when it parses as JSON, and a click returns the full string unchanged to LoginResult.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.LoginResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史登录账号Adapter: rows are the saved logins of QueryData (JSON text with "account"); a row
 * click hands the whole saved text to LoginResult.
 */
public class LoginAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> users;
    private final LoginResult loginResult;

    public LoginAdapter(Context context, List<String> users, LoginResult loginResult) {
        this.context = context;
        this.users = users;
        this.loginResult = loginResult;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder is kept, so the text view is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_login_item, parent, false);
        }
        final String user = users.get(position);
        TextView tvAccount = convertView.findViewById(R.id.layout_login_item_account);
        try {
            // Valid JSON without an account key shows an empty row, since optString returns "".
            tvAccount.setText(new JSONObject(user).optString("account"));
        } catch (JSONException e) {
            // Text that is not a JSON object is shown as it is instead of being dropped.
            tvAccount.setText(user);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole saved text is returned, not only the account, so every saved field
                // reaches the receiver.
                loginResult.result(user);
            }
        });
        return convertView;
    }
}
