/*
 * Buffers usage-statistics events in local storage and sends them in batches to a server URL taken
 * from a stored statistics property. getInstance builds one shared controller and its services.
 * recordEvent filters and stores events, and until a properties response arrives it also fetches
 * properties from the portal and saves them. startStatisticsService runs a repeating Handler task
 * that reads a batch, passes it to sendDataToServer and reposts itself after the property's
 * interval; stopStatisticsService cancels it. sendDataToServer removes the batch from storage,
 * then builds a JSON request with device and customer data and queues it with Volley, ignoring the
 * reply.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsController extends BaseController {

    private static final String TAG = StatisticsController.class.getSimpleName();

    private static StatisticsService sStatisticsService;
    private static UserService sUserService;
    private static SettingService sSettingService;
    /**
     * Shared instance; the static services and device fields below are filled only when it is
     * first built.
     */
    private static StatisticsController sInstance = null;

    /**
     * These two fields are set on the first getInstance call only, so later calls with another
     * player or device type do not change them.
     */
    private static String sDeviceModel = "";
    private static String sDeviceType = "";

    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    private StatisticSystemProperty mStatisticProperty = null;
    /**
     * Becomes true only in the properties success listener, so recordEvent sends a new properties
     * request on every call until one succeeds; failed requests leave it false.
     */
    private boolean mIsStatisticPropertySynchedWithServer = false;

    private static final String TYPE_LIVE_USAGE = "LiveUsage";
    private static final String TYPE_ANDROID_LOGIN = "AndroidLogin";
    /**
     * Ten seconds in milliseconds; live-usage events must last longer than this to be stored.
     */
    private static final long MINIMUM_DURATION = 10000L;

    /**
     * Wall-clock time of the next planned run, kept so that a restart resumes the same schedule
     * instead of sending again at once.
     */
    private long mUpdateTimestampWithInterval = 0l;

    /**
     * The context is replaced on every call, but the services and device fields are created only
     * on the first call; player and deviceType are read only then.
     */
    public static StatisticsController getInstance(Context context, FoMediaPlayer player, String deviceType) {
        setContext(context);
        if (sInstance == null) {
            sInstance = new StatisticsController();
            sStatisticsService = new StatisticsService(getContext());
            sUserService = new UserService(getContext());
            sDeviceModel = new String(player.getFoPlayerVersion());
            sDeviceType = deviceType;
            sSettingService = new SettingService(context);
        }
        return sInstance;
    }

    /**
     * Reloads the stored property, cancels any pending run and schedules a new one; calling it
     * twice does not stack runs because the old runnable is removed before it is replaced.
     */
    public void startStatisticsService() {
        mStatisticProperty = sStatisticsService.getStatisticProperty();
        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                List<StatisticEvent> events = sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize());
                sendDataToServer(events);
                mUpdateTimestampWithInterval = System.currentTimeMillis() + mStatisticProperty.getMillis();
                // Reposting keeps the loop going until stopStatisticsService removes it; the delay
                // is read from the current property at each run, so a property refreshed from the
                // server changes the interval from the next cycle on.
                mUpdateHandler.postDelayed(mUpdateRunnable, mStatisticProperty.getMillis());
            }
        };

        // Example: if the last run planned the next one for T+60000 and the service restarts at
        // T+45000, the run is posted after 15000 ms; if that moment has passed, timeToUpdate is
        // zero or negative and the run is posted at once.
        long timeToUpdate = mUpdateTimestampWithInterval - System.currentTimeMillis();
        if (timeToUpdate > 0) {
            mUpdateHandler.postDelayed(mUpdateRunnable, timeToUpdate);
        } else {
            mUpdateHandler.post(mUpdateRunnable);
        }
    }

    public void stopStatisticsService() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    public void recordEvent(StatisticEvent event) {
        // Reloaded from storage on every call, which also picks up a property saved by the success
        // listener.
        mStatisticProperty = sStatisticsService.getStatisticProperty();
        if (!mIsStatisticPropertySynchedWithServer) {
            // The request is asynchronous, so this event is still judged by the stored property; a
            // server answer only affects later events.
            getStatisticsSystemPropertiesFromServer();
        }
        if (mStatisticProperty.isActivated()) {
            // Example: a live-usage event of 8000 ms is dropped and one of 12000 ms is stored;
            // exactly 10000 ms is dropped because the comparison is strict. A login event with
            // duration 0 is stored because its type is not live usage.
            boolean hasTime = event.getDuration() > MINIMUM_DURATION;
            boolean isNotLiveUsage = !TYPE_LIVE_USAGE.equals(event.getType());
            if (hasTime || isNotLiveUsage) {
                sStatisticsService.insertStatisticEvent(event, getContext());
            }
        }
    }

    /**
     * Uses the property loaded by an earlier startStatisticsService or recordEvent call. It sends
     * one batch of at most the maximum batch size, then clears all stored events, so events beyond
     * that batch are removed without being sent.
     */
    public void flushEvents() {
        List<StatisticEvent> events = sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize());
        sendDataToServer(events);
        sStatisticsService.deleteAllStatisticEvents(getContext());
    }

    /**
     * Builds a login event stamped with the current time, with zero duration and an empty extra,
     * ready for recordEvent.
     */
    public StatisticEvent getLoginEvent() {
        StatisticEvent newEvent = new StatisticEvent();
        newEvent.setAllowSubmission(true);
        long currentTimeInMillis = System.currentTimeMillis();
        newEvent.setDuration(0);
        newEvent.setExtra("");
        newEvent.setName(TYPE_ANDROID_LOGIN);
        newEvent.setRef(TYPE_ANDROID_LOGIN);
        newEvent.setTime(currentTimeInMillis + "");
        newEvent.setType(TYPE_ANDROID_LOGIN);
        newEvent.setUpdateTimestamp(currentTimeInMillis);
        return newEvent;
    }

    /**
     * Starts a live-usage event at the current time and leaves its duration unset; recordEvent
     * keeps this type only if its duration exceeds MINIMUM_DURATION.
     */
    public StatisticEvent getStreamingEvent() {
        long currentTimeInMillis = System.currentTimeMillis();
        StatisticEvent newEvent = new StatisticEvent();
        newEvent.setAllowSubmission(true);
        newEvent.setTime(currentTimeInMillis + "");
        newEvent.setUpdateTimestamp(System.currentTimeMillis());
        newEvent.setType(TYPE_LIVE_USAGE);
        return newEvent;
    }

    private void sendDataToServer(List<StatisticEvent> listEvents) {
        // The batch leaves storage before any check, so if statistics are off, the URL is empty,
        // no user is active or the request fails, these events are not sent again.
        sStatisticsService.deleteStatisticEvents(getContext(), listEvents);
        if (!mStatisticProperty.isActivated()) {
            return;
        }

        String url = mStatisticProperty.getUrl();
        if (url.equals("")) {
            return;
        }

        UserService userService = new UserService(getContext());
        User user = userService.getActiveUser();
        if (user == null) {
            return;
        }

        // This check comes after the deletion and the user lookup, so an empty batch sends
        // nothing.
        if (listEvents.isEmpty()) {
            return;
        }

        HttpStatisticsRequest httpStatisticsRequest = new HttpStatisticsRequest();
        HttpStatisticsRequest.MasterData masterData = httpStatisticsRequest.new MasterData();

        ProductService productService = new ProductService(getContext());
        List<Product> products = productService.getProducts();

        StatisticsService statisticService = new StatisticsService(getContext());
        ApplicationService applicationService = new ApplicationService(getContext());
        // Customer group references are derived by the statistics service from all stored
        // products.
        masterData.setCusGroupRefs(statisticService.getCusGroupRefs(products));
        masterData.setCusRef(user.getCustomerNumber());
        masterData.setDevModel(sDeviceModel);
        masterData.setDevType(sDeviceType);
        Setting settings = sSettingService.getSetting();
        // The device reference is the MAC address kept in settings, which WidgetPortalController
        // updates whenever its MAC key is set.
        masterData.setDevRef(settings.getMacAddress());
        masterData.setTimeZone(Util.getUTCTimeZone());

        httpStatisticsRequest.setMasterData(masterData);
        httpStatisticsRequest.setEvents(listEvents);

        Gson gson = new Gson();
        String requestBody = gson.toJson(httpStatisticsRequest);
        Map<String, String> params = null;

        RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        // The JSON body goes into the query string percent-encoded; the dc timestamp makes every
        // URL distinct.
        String fullUrl = mStatisticProperty.getUrl() + "?body=" + Uri.encode(requestBody) + "&dc=" + System.currentTimeMillis();
        httpStatisticsRequest.setUrl(fullUrl);

        GsonRequest<HttpStatisticsResponse, HttpStatisticsRequest> gsonRequest = new GsonRequest<HttpStatisticsResponse, HttpStatisticsRequest>(
                GsonRequest.Method.GET,
                httpStatisticsRequest,
                HttpStatisticsResponse.class,
                createStatisticSuccessListener(),
                createStatisticErrorListener(),
                params,
                user

        );

        queue.add(gsonRequest);
    }

    /**
     * Both listeners for the statistics request ignore the outcome, so events removed earlier are
     * gone whether or not the server accepted them.
     */
    private GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest> createStatisticSuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest>() {
            @Override
            public void onResponse(HttpStatisticsResponse statisticsResponse, HttpStatisticsRequest statisticsRequestBody) {
                //do nothing!
            }
        };
    }

    private Response.ErrorListener createStatisticErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //do nothing!!
            }
        };
    }

    /**
     * Requests the statistics properties from the portal client URL stored in settings, naming the
     * three wanted keys in the json parameter. Each call queues a new request, even while an
     * earlier one is still pending.
     */
    private void getStatisticsSystemPropertiesFromServer() {
        HttpStatisticsPropertiesRequest statisticsPropertiesRequest = new HttpStatisticsPropertiesRequest();

        RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

        SettingService settingService = new SettingService(getContext());
        Setting setting = settingService.getSetting();
        User user = sUserService.getActiveUser();

        Map<String, String> params = new HashMap<String, String>();
        String jsonData = "{\"keys\":[\"statistics.activated\",\"statistics.v2.url\",\"statistics.v2.minimum.interval.millis\"]}";
        params.put("json", jsonData);

        String portalClientUrl = setting.getPortalClientUrl() + "/json-facade/CommonPropertyFacade.getStringProperties";
        statisticsPropertiesRequest.setUrl(portalClientUrl);

        GsonRequest<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest> gsonRequest = new GsonRequest<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest>(
                GsonRequest.Method.GET,
                statisticsPropertiesRequest,
                HttpStatisticsPropertiesResponse.class,
                createStatisticPropertySuccessListener(),
                createStatisticPropertyErrorListener(),
                params,
                user

        );

        queue.add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest> createStatisticPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest>() {
            @Override
            public void onResponse(HttpStatisticsPropertiesResponse statisticPropertyResponse, HttpStatisticsPropertiesRequest httpStatisticsPropertiesRequestBody) {
                // Once any successful response arrives, this flag stops recordEvent from sending
                // further property requests.
                mIsStatisticPropertySynchedWithServer = true;
                StatisticsTransformer statisticsTransformer = new StatisticsTransformer();
                mStatisticProperty = statisticsTransformer.HttpStatisticsPropertiesResponseToStatisticProperty(statisticPropertyResponse);
                Log.d(TAG, "StatisticProperty - updated from server: " + String.valueOf(mStatisticProperty));
                // Saving the property lets startStatisticsService and later recordEvent calls read
                // it back from storage.
                sStatisticsService.insertStatisticProperty(mStatisticProperty);
            }
        };
    }

    private Response.ErrorListener createStatisticPropertyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged; the flag stays false, so the next recordEvent call
                // tries again.
                Log.d(TAG, "StatisticProperty Error: " + error.getMessage());
            }
        };
    }
}
