/*
 * Fetches one page of a doctor's network-consultation questions and hands the parsed NetWlzx, or
 * an error message, to a NetWlzxCallback. The request goes through MyAfinalHttp's shared instance.
 * Its AjaxCallBack forwards onStart, converts a successful Result's data with Gson, and turns
 * every failure path into a message string. The status codes below are the values
 * LayoutConsultDetailHead.setStatus compares against.
 */
package com.torlelio.hospital.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.HashMap;
import java.util.Map;

public class WlzxUtil {


    public static final String STATUS_CLOSED="C";
    public static final String STATUS_DEL="D";
    public static final String STATUS_OPENED="O";

    /**
     * Sends quesType, the logged-in user's id as doctorUid, a fixed page size of 20 and pageIndex,
     * all as strings. All events are delivered through callback, which may be null.
     */
    public static void getDoctorConsultingList(final Context context, int quesType, int pageIndex, boolean isshow, final NetWlzxCallback callback){
        final AppContext applicationContext = (AppContext)context.getApplicationContext();

        String methodName = "myt.NetworkConsultingMedicalApi.getDoctorConsultingListV4";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("quesType",String.valueOf(quesType));
        map.put("doctorUid",AppConfig.getUserId());
        map.put("pageSize","20");
        map.put("pageIndex",String.valueOf(pageIndex));
        MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {

            @Override
            public void onStart() {
                super.onStart();
                if(callback!=null){
                    callback.onStart();
                }
            }



            @Override
            public void onSuccess(Result result) {
                super.onSuccess(result);
                // Any exception thrown while parsing the data, or by the callback's own onSuccess,
                // is caught and reported through onFailure with the server's message.
                try {
                    if(result.isSuccess()){
                        TypeToken <NetWlzx> token = new TypeToken<NetWlzx>() {
                        };
                        NetWlzx netWlzx= new Gson().fromJson(result.getData(), token.getType());
                        if(callback!=null){
                            callback.onSuccess(netWlzx);
                        }
                    }else {
                        if(callback!=null){
                            callback.onFailure(result.getMessage());
                        }
                    }

                } catch (Exception e) {
                    if(callback!=null){
                        callback.onFailure(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                if(callback!=null){
                    // Transport-level failures ignore strMsg and report the app's localized
                    // no-network text instead.
                    callback.onFailure(context.getString(R.string.no_net_error));
                }
            }
        });
    }

    /**
     * Receives onStart when the request begins, then the parsed page or a message that can be
     * shown to the user.
     */
    public interface NetWlzxCallback{
        public void onFailure(String message);
        public void onSuccess(NetWlzx t);
        public void onStart();
    }
}
