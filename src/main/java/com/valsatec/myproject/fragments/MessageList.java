package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.MenuCustomAdapter;
import com.valsatec.myproject.adapter.MessageListAdapter;
import com.valsatec.myproject.dto.MessageDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageList extends BaseFragment implements AppConstants, View.OnClickListener {
    private Utilities utilities;
    private AppSession appSession;
    private Context context;
    private RecyclerView rvChat;
    private TextView tvNoRecord;
    public static String msgCount="";
    public static int msgCountint;
    ArrayList<MessageDTO> messageDTOList=new ArrayList<>();
    ArrayList<MessageDTO> shownList=new ArrayList<>();
    MessageListAdapter messageListAdapter;
    Socket socket = null;

    private EditText etChat;
    private ImageView ivSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_list, container, false);
    }

    boolean success;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();


        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);



        try{




            IO.Options op = new IO.Options();
            op.forceNew = true;
            op.reconnection = false;

             socket = IO.socket("https://auto.example:3000", op);

            if (socket.connected()) {
                socket.close();
                socket.disconnect();
            }
            if (!socket.connected()) {
                socket.connect();
            }
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connectUser();
                }
            });
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(final Object... objects) {
                    Log.v("User Socket Excetion", "TimeOut");
                    socket.connect();
                }
            });

            socket.on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                @Override
                public void call(final Object... objects) {
                    Log.v("User Socket Excetion", "ReConnect Error");
                    socket.connect();
                }
            });
            socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(final Object... objects) {
                    Log.v("User Socket Excetion", "Connect Error");
                    socket.connect();

                }
            });

            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(final Object... objects) {
                    Log.v("User Socket Excetion", "Connect Error");
                    socket.connect();
                }
            });
            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.v("SocketManager", "disconnected");

                }
            });
            socket.on("connectResponse", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                     try {
                        JSONObject obj=new JSONObject();
                        obj.put("id", appSession.getUser().getId());
                        obj.put("type","Customer");
                        socket.emit("get_customer_message_list",obj);
                    } catch (Exception e) {
                        Log.v("ChatServer Connection failed",""+e);

                    }
                }
            });

            socket.on("get_customer_message_list_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.v("Chat List Resoponse "," "+args[0]);
                    try {
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        Gson gson = new Gson();
                        messageDTOList = gson.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<ArrayList<MessageDTO>>() {
                        }.getType());
                        Log.v("Size "," "+messageDTOList.size());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                rvChat.setLayoutManager(linearLayoutManager);
                                messageListAdapter = new MessageListAdapter(context, shownList = messageDTOList,onItemClick);
                                rvChat.setAdapter(messageListAdapter);
                                messageListAdapter.notifyDataSetChanged();
                                callMsgCount();
                                MainActivity.searchView.setQueryHint("Search");

                                MainActivity.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                                    @Override
                                    public boolean onQueryTextChange(String newText) {
                                        final String query = newText.toLowerCase();

                                        ArrayList<MessageDTO> filteredList = new ArrayList<>();
                                        for (MessageDTO s : messageDTOList) {
                                            if (s.getName().toLowerCase().contains(query)) {

                                                filteredList.add(s);
                                            }
                                        }

                                        messageListAdapter.filter(shownList = filteredList);
                                        return true;
                                    }

                                    @Override
                                    public boolean onQueryTextSubmit(String query) {
                                        return false;
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        Log.v("EXception ", "" + e);
                    }
                }
            });


        }catch(Exception e){
            Log.v("User Socket Exception"," "+e);
        }


        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).showSearchView();
        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.search_icon));

        try {
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }



        initView(view);

    }

    private void initView(View view) {
        rvChat = (RecyclerView) view.findViewById(R.id.rv_chat);
        tvNoRecord = (TextView) view.findViewById(R.id.tv_norecord);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChat.setLayoutManager(linearLayoutManager);
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("Messages");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));



    }

    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "click");
            Fragment fragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("shop_id", shownList.get(position).getShop_id());
            bundle.putString("shop_name", shownList.get(position).getName());
            MessageListAdapter.msgPosition=position;
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "ChatFragment", "MessageList");
        }
    };

    public void callMessageList() {
        HashMap<String, String> params = new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> postParams = new ArrayList<>();
                HashMap<String, String> xy = new HashMap<>();
                xy.put("name", "page");
                xy.put("value", "1");
                postParams.add(xy);

                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            JSONTokener tokener = new JSONTokener(response);
                            Object json = tokener.nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                boolean status = jsonObject.optBoolean("success");
                                boolean token = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();
                                if (jsonObject.optJSONArray("result") != null) {


                                    messageDTOList = new ArrayList<>();
                                }
                                if (!status && token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                YourAsyncTask yourAsyncTask = new YourAsyncTask(context, (OnTaskCompleted) onTaskCompleted, postParams, appSession.getUser().getAuthToken(), 0, true);
                yourAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/list");
            } else {
                BaseUrlTask baseUrlTask = new BaseUrlTask(context, false);
                baseUrlTask.execute("https://auto.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;

        }

    }

    public void connectUser() {
        try {
            JSONObject obj= new JSONObject();
            obj.put("user_id",appSession.getUser().getId());
            obj.put("user_type","Customer");
            JSONArray parameter=new JSONArray();
            parameter.put(obj);
            socket.emit("loginUser",obj);
        } catch (Exception e) {
            Log.v("Socket Exception ==> "," "+e);
        }
    }

    public void callMsgCount() {
        HashMap<String, String> params = new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> postParams = new ArrayList<>();
                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            JSONTokener tokener = new JSONTokener(response);
                            Object json = tokener.nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                msgCount=jsonObject.optString("msg_count");
                                msgCountint=Integer.parseInt(msgCount);

                                MainActivity.adapter = new MenuCustomAdapter(context, R.layout.menu_list, MainActivity.al,msgCountint);
                                MainActivity.lvMenu.setAdapter(MainActivity.adapter);
                                MainActivity.adapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                YourAsyncTask yourAsyncTask = new YourAsyncTask(context, (OnTaskCompleted) onTaskCompleted, postParams, appSession.getUser().getAuthToken(), 0, false);
                yourAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/message_count");
            } else {
                BaseUrlTask baseUrlTask = new BaseUrlTask(context, false);
                baseUrlTask.execute("https://auto.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
            }


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(socket!=null && socket.connected()){
            socket.close();
            socket.disconnect();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(socket!=null && socket.connected()){
            socket.close();
            socket.disconnect();
        }

    }


}
