/*
 * Fetches one user's profile from the server and shows it in the fragment's text fields.
 * onCreateView reads the "user_id" argument and calls loadData, which checks connectivity and then
 * has rfGetTaskUser send an asynchronous Retrofit request. The response JSON is copied into a
 * single User object, including the ids of groups and permissions marked "yes", and the user's
 * fields are then written into the EditTexts. While the fragment is started it is registered on
 * EventBus, so an EventRefreshNav triggers the same load again.
 */
package com.torverio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torverio.evt.EventRefreshNav;
import com.torverio.itm.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTechnicCabinet extends rcFragment {

    /**
     * These fields are looked up through the activity each time a successful response is shown,
     * not in onCreateView.
     */
    EditText tvFullName;
    EditText tvPostName;
    EditText tvPhone;
    EditText tvEmail;
    EditText tvAddress;
    EditText tvLogin;
    EditText tvPassw;

    /**
     * Read from the fragment arguments and sent as the only parameter of getTaskUser.
     */
    private String user_id;
    /**
     * A new User is made on each view creation and reused by later reloads, so a reload overwrites
     * only the fields whose keys are present in the new response.
     */
    User user;


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so refresh events are received only
        // while the fragment is started and registration never happens twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventRefreshNav event) {
        Utils.l("FragmentTechnicCabinet - EventRefreshNav");
        // A navigation refresh repeats the same connectivity check and request as the first load.
        loadData();
    }

    private void loadData() {
        // The connectivity check is asynchronous; its subscription is held in compositeDisposable
        // from rcFragment, and the request is sent only when it reports a network.
        compositeDisposable.add(state.hasInternetConnection()
            .subscribe(isNetworkAvailable -> {
                if (isNetworkAvailable) {
                    rfGetTaskUser();
                }
                else {
                    state.noNetwork();
                }
            }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_fragment_technic_cabinet, container, false);
        user = new User();
        //get data from bundle
        user_id = getArguments().getString("user_id");
        // The request starts before the view is returned, which is why the response handler checks
        // getView first.
        loadData();
        return root;
    }



    /**
     * Shows or hides waitDialog from the base class with a loading message.
     */
    public void showProgressDialog(boolean show) {
        if (show) {
            setWaitText("Загрузка...");
            waitDialog.show();
        }
        else {
            waitDialog.dismiss();
        }
    }

    private void rfGetTaskUser() {
        // enqueue runs the call off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread.
        state.getJSONApi().getTaskUser(user_id).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.l("RF/getTaskUser/" + "Got answer HTTP " + response.code());
                // A fragment whose view is already gone has nothing left to show.
                if (getView() == null) return;
                // For an unsuccessful response the body is null and the error branch below reports
                // the HTTP code instead.
                String source = response.body();

                if (response.isSuccessful()) {
                    // TextUtils.isEmpty is true for both null and "", so either case ends in the
                    // empty-answer error.
                    if (!TextUtils.isEmpty(source)) {
                        Utils.l("response=" + source);
                        JSONObject jsonObject = null;
                        JSONArray jsonArray = null;
                        try {
                            //Parse JSON obtained
                            JSONObject root = new JSONObject(source);

                            // Without a "user" object, the profile fields keep whatever values
                            // they already had.
                            jsonObject = (root.has("user")) ? root.getJSONObject("user") : null;
                            if (jsonObject != null) {
                                // getString turns numbers into text, so a numeric id of 42 is
                                // stored as "42".
                                if (jsonObject.has("username")) user.setUsername(jsonObject.getString("username"));
                                if (jsonObject.has("mobile_phone")) user.setMobile_phone(jsonObject.getString("mobile_phone"));
                                if (jsonObject.has("address")) user.setAddress(jsonObject.getString("address"));
                                if (jsonObject.has("user_post__name")) user.setPost_name(jsonObject.getString("user_post__name"));
                                if (jsonObject.has("email")) user.setEmail(jsonObject.getString("email"));
                                if (jsonObject.has("full_name")) user.setFull_name(jsonObject.getString("full_name"));
                                if (jsonObject.has("auth_user_id")) user.setAuth_user_id(jsonObject.getString("auth_user_id"));
                                if (jsonObject.has("auth_is_active")) user.setAuth_is_active(jsonObject.getString("auth_is_active"));
                                if (jsonObject.has("id")) user.setId(jsonObject.getString("id"));
                                if (jsonObject.has("post")) user.setPost_id(jsonObject.getString("post"));
                                if (jsonObject.has("is_active")) user.setIs_active(jsonObject.getString("is_active"));

                            }

                            // Only entries with both keys and choice "yes" are kept; for
                            // [{"id":"3","choice":"yes"},{"id":"5","choice":"no"}] the list
                            // becomes ["3"].
                            if (root.has("group_list")) {
                                jsonArray = root.getJSONArray("group_list");
                                // A reload replaces the earlier list rather than adding to it.
                                user.group_list.clear();
                                for (int i=0; i<jsonArray.length();i++) {
                                    JSONObject jsonGroup = jsonArray.getJSONObject(i);
                                    if (jsonGroup.has("choice") && jsonGroup.has("id")) {
                                        if (jsonGroup.getString("choice").equals("yes")) {
                                            user.group_list.add(jsonGroup.getString("id"));
                                        }
                                    }
                                }
                            }

                            // Handled exactly like group_list; if the key is absent, the earlier
                            // permission ids stay.
                            if (root.has("permission_list")) {
                                jsonArray = root.getJSONArray("permission_list");
                                user.permission_list.clear();
                                for (int i=0; i<jsonArray.length();i++) {
                                    JSONObject jsonPerm = jsonArray.getJSONObject(i);
                                    if (jsonPerm.has("choice") && jsonPerm.has("id")) {
                                        if (jsonPerm.getString("choice").equals("yes")) {
                                            user.permission_list.add(jsonPerm.getString("id"));
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A parse error stops parsing at that point but does not stop the
                            // display below, which shows whatever the User holds by then.
                            e.printStackTrace();
                        }

                        //Show user data
                        tvFullName = getActivity().findViewById(R.id.tvFullName);
                        tvPostName = getActivity().findViewById(R.id.tvPostName);
                        tvEmail = getActivity().findViewById(R.id.tvEmail);
                        tvPhone = getActivity().findViewById(R.id.tvPhone);
                        tvAddress = getActivity().findViewById(R.id.tvAddress);
                        tvLogin = getActivity().findViewById(R.id.tvLogin);
                        tvPassw = getActivity().findViewById(R.id.tvPassw);
                        tvFullName.setText(user.full_name);
                        tvPostName.setText(user.post_name);
                        tvPhone.setText(user.mobile_phone);
                        tvEmail.setText(user.email);
                        tvAddress.setText(user.address);
                        tvLogin.setText(user.username);
                    } else {
                        // A success code with no body is reported as an empty server answer.
                        state.showModalError(getActivity(), "Ошибка при получении данных: получен пустой ответ сервера!");
                    }
                }
                else {
                    // Any non-2xx status, for example 404 or 500, is shown with its code.
                    state.showModalError(getActivity(), "Ошибка при получении данных, код ответа сервера: " + response.code());
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached on network errors or when the call cannot be completed.
                Utils.l("RF/getTaskUser/" + "Error: " + t.getMessage());
                // A fragment already detached from its screen has nothing left to update.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> state.showModalError(getActivity(), "Ошибка при получении данных:\n" + t.getMessage()));
            }
        });
    }

}
