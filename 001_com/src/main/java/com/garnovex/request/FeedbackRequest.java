package com.garnovex.request;

import com.google.gson.JsonObject;
import com.garnovex.config.ItemAliases;
import com.garnovex.net.HttpManager;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the feedback server for the feedback sent from this machine and its answers. The list
 * (a JSON array) is posted on EventBus as an AliasNamedItem; a failure as an AliasBaseItem.
 */
public class FeedbackRequest {

    public static void configure(String machineId) {
        HttpManager http = HttpManager.getInstance(null);
        http.doHttpRequest(http.getServerAPI().listAppFeedback(ControlDataSourceGlobalUtil.app_name, machineId),
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if (response.code() == 200 && body != null && body.get("status").getAsInt() == 0) {
                            EventBus.getDefault().post(new ItemAliases.AliasNamedItem(body.get("recordList").toString()));
                        } else {
                            EventBus.getDefault().post(new ItemAliases.AliasBaseItem());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        EventBus.getDefault().post(new ItemAliases.AliasBaseItem());
                    }
                });
    }
}
