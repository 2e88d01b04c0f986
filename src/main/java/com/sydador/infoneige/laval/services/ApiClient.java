/*
 * Wraps a Retrofit and OkHttp client for the snow-information REST API and turns each asynchronous
 * request into a call on a small listener interface. The constructor builds one OkHttp client
 * whose interceptor adds the API key header to every request, plus a UserId header while a user is
 * signed in. Gson, with an adapter for GeoJSON fields, parses response bodies. Callers normally go
 * through getInstance, which caches one client built on the application context, and createUser
 * clears that cache after storing a new user key. Each public request method enqueues its call and
 * returns the Call so the caller can cancel it, but the HTTP status that counts as success differs
 * from one method to another.
 */
package com.sydador.infoneige.laval.services;

import android.content.Context;
import android.util.Log;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sydador.infoneige.laval.InfoNeigeConfig;
import com.sydador.infoneige.laval.model.AppSettings;
import com.sydador.infoneige.laval.model.CreateUserRequest;
import com.sydador.infoneige.laval.model.FAQListItems;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.SaveUserNotificationTokenRequest;
import com.sydador.infoneige.laval.model.User;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.NotificationUtility;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ApiClient {
    private static final String TAG = "ApiClient";
    /**
     * Platform code passed to CreateUserRequest by createUser.
     */
    private static final int PLATFORM = 2;
    /**
     * Cached client filled lazily by getInstance and reset to null by createUser once a user is
     * created.
     */
    private static ApiClient instance;

    /**
     * Retrofit endpoint declarations; each path is resolved against the base URL from
     * InfoNeigeConfig, and query values are sent as the strings the caller formats.
     */
    public interface InfoNeigeService {
        @GET("roadsides")
        Call<List<RoadSide>> getRoadSidesNearLocation(@Query("longitude") String longitude, @Query("latitude") String latitude, @Query("radius") String radius);

        @GET("roadsides/{roadSideId}")
        Call<RoadSide> getRoadSideForRoadSideID(@Path("roadSideId") String roadSideId);

        @POST("users")
        Call<User> createUser(@Body CreateUserRequest createUserRequest);

        @GET("users")
        Call<User> getUser();

        @GET("faqs")
        Call<FAQListItems> getFAQ();

        @PUT("users/token")
        Call<Void> saveUserNotificationToken(@Body SaveUserNotificationTokenRequest saveUserNotificationTokenRequest);

        @POST("roadsides/{roadSideId}/park")
        Call<Void> parkCarOnRoadSide(@Path("roadSideId") String roadSideId);

        @DELETE("roadsides/{roadSideId}/park")
        Call<Void> unparkCarOnRoadSide(@Path("roadSideId") String roadSideId);

        @POST("roadsides/{roadSideId}/favorite")
        Call<Void> addFavorite(@Path("roadSideId") String roadSideId);

        @DELETE("roadsides/{roadSideId}/favorite")
        Call<Void> removeFavorite(@Path("roadSideId") String roadSideId);

        @PUT("roadsides/{roadSideId}/notify")
        Call<Void> toggleFavoriteNotification(@Path("roadSideId") String roadSideId, @Body boolean notify);

        @GET("configuration")
        Call<AppSettings> getAppSettings();

    }

    /**
     * Gson adapter for GeoJSONObject fields: the element is written back to a string, reparsed by
     * org.json and then handed to the GeoJSON library. Any exception is swallowed and null is
     * returned, so a malformed geometry leaves that one field null instead of failing the whole
     * response.
     */
    JsonDeserializer<GeoJSONObject> geoJSONDeserializer = new JsonDeserializer<GeoJSONObject>() {
        @Override
        public GeoJSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GeoJSONObject geoJSONObject = null;
            try {
                geoJSONObject = GeoJSON.parse(new JSONObject(json.getAsJsonObject().toString()));
            } catch (Exception e) {
            }
            return geoJSONObject;
        }
    };

    private InfoNeigeService service;

    /**
     * The context is captured by the header interceptor for as long as the client lives, which is
     * why getInstance passes the application context.
     */
    public ApiClient(final Context context) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full headers and bodies of every request and response.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // With one-minute connect and read timeouts, a stalled request ends in the callback's
        // onFailure after at most that long for each phase.
        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        httpClient.readTimeout(1, TimeUnit.MINUTES);
        // Interceptors run in the order they are added, so the logger sees the request before the
        // next interceptor adds ApiKey and UserId, and those headers are not in the logged
        // request.
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder()
                        .addHeader("ApiKey", InfoNeigeConfig.getApiKey());
                // Checked on every request rather than once at construction, so signing in or out
                // takes effect on the next call without a new client.
                if (UserModel.isUserSignedIn(context)) {
                    requestBuilder.addHeader("UserId", UserModel.getUserKey(context));
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        // The date format applies both ways; pretty printing only changes how request bodies are
        // written.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").setLenient().setPrettyPrinting().registerTypeAdapter(GeoJSONObject.class,
                geoJSONDeserializer).create();

        // Retrofit requires the base URL to end in a slash, otherwise building fails with
        // IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InfoNeigeConfig.getApiURL()).addConverterFactory(GsonConverterFactory.create(gson)).client(
                httpClient.build()).build();
        this.service = retrofit.create(InfoNeigeService.class);
    }

    /**
     * Returns the cached client, building it on first use. Only the application context is kept,
     * so the client does not hold on to an Activity.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new ApiClient(appContext);
        }
        return instance;
    }

    public Call getRoadSidesNearLocation(final LatLng latLng, final RoadSidesLoadingListener delegate) {
        // A null position or exactly (0, 0) is treated as no position. The failure callback runs
        // synchronously before the method returns, and null is returned, so callers must
        // null-check the Call.
        if (latLng == null || latLng.equals(new LatLng(0, 0))) {
            delegate.onRoadSidesLoadingFailed();
            return null;
        }
        String lat = String.valueOf(latLng.latitude);
        String lng = String.valueOf(latLng.longitude);
        // Sent as the radius query string; its unit is whatever the server applies.
        String BUFFER = "700";
        Call<List<RoadSide>> call = this.service.getRoadSidesNearLocation(lng, lat, BUFFER);
        call.enqueue(new Callback<List<RoadSide>>() {
            @Override
            public void onResponse(Call<List<RoadSide>> call, retrofit2.Response<List<RoadSide>> response) {
                // onResponse fires for any HTTP status, and on an error status the body is null,
                // so the delegate can receive a null list rather than a failure callback.
                List<RoadSide> roadSides = response.body();
                delegate.onRoadSidesLoaded(roadSides);
            }

            @Override
            public void onFailure(Call<List<RoadSide>> call, Throwable t) {
                delegate.onRoadSidesLoadingFailed();
            }
        });
        return call;
    }

    public Call<RoadSide> getRoadSideForRoadSideID(String id, final RoadSideIdListener delegate) {
        Call<RoadSide> call = this.service.getRoadSideForRoadSideID(id);
        call.enqueue(new Callback<RoadSide>() {
            @Override
            public void onResponse(Call<RoadSide> call, retrofit2.Response<RoadSide> response) {
                // On a non-2xx status the body is null and is passed on as a null road side.
                delegate.onRoadSideIdRetrieved(response.body());
            }

            @Override
            public void onFailure(Call<RoadSide> call, Throwable t) {
                delegate.onRoadSideIdRetrievalFailed();
            }
        });
        return call;
    }

    public Call<User> createUser(final Context context, final CreateUserListener listener) {
        // The request carries only the platform code; the server returns the new user with its id.
        Call<User> call = this.service.createUser(new CreateUserRequest(PLATFORM));
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, retrofit2.Response<User> response) {
                User user = response.body();
                // A non-2xx status leaves the body null and is treated as failure. A null context
                // also fails, because the key could not be stored.
                if (context == null || response.body() == null) {
                    listener.onUserCreationFailed();
                    return;
                }
                // The stored key is what the header interceptor later reads for the UserId header.
                UserModel.setUserKey(context, user.getId());
                // Drops the cached client so the next getInstance builds a new one; this instance
                // keeps working for callers that still hold it.
                ApiClient.instance = null;
                NotificationUtility notificationUtility = new NotificationUtility(context);
                // Runs only after the user key is saved, then reports success to the listener.
                notificationUtility.sendRegistrationToServer();
                listener.onUserCreated();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                listener.onUserCreationFailed();
            }
        });
        return call;
    }

    public interface CreateUserListener {
        void onUserCreated();

        void onUserCreationFailed();
    }

    public Call<User> getUser(final UserListener delegate) {

        Call<User> call = this.service.getUser();
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, retrofit2.Response<User> response) {
                // As with road sides, an error status reaches the delegate as a null user, not as
                // onUserLoadingFailed.
                delegate.onUserLoaded(response.body());
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                delegate.onUserLoadingFailed();
            }
        });
        return call;
    }

    public interface UserListener {
        void onUserLoaded(User user);

        void onUserLoadingFailed();
    }

    public Call<FAQListItems> getFAQ(final FAQListener delegate) {

        Call<FAQListItems> call = this.service.getFAQ();
        call.enqueue(new Callback<FAQListItems>() {
            @Override
            public void onResponse(Call<FAQListItems> call, retrofit2.Response<FAQListItems> response) {
                // An error status passes a null FAQListItems to onFAQLoaded.
                delegate.onFAQLoaded(response.body());
            }

            @Override
            public void onFailure(Call<FAQListItems> call, Throwable t) {
                delegate.onFAQLoadingFailed();
            }
        });
        return call;
    }

    public interface FAQListener {
        void onFAQLoaded(FAQListItems faqListItems);

        void onFAQLoadingFailed();
    }

    public Call<Void> saveUserNotificationToken(String token, final UserNotificationTokenSavedListener delegate) {
        // The token is wrapped in a request body and sent with PUT.
        Call<Void> call = this.service.saveUserNotificationToken(new SaveUserNotificationTokenRequest(token));
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                // Only 200 counts as saved. A 204 is reported as failure here, unlike unpark and
                // removeFavorite.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    delegate.onUserNotificationTokenSaved();
                } else {
                    delegate.onUserNotificationTokenSavingFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                delegate.onUserNotificationTokenSavingFailed();
            }
        });
        return call;
    }

    public interface UserNotificationTokenSavedListener {
        void onUserNotificationTokenSaved();

        void onUserNotificationTokenSavingFailed();
    }

    public Call parkCarOnRoadSide(final RoadSide roadSide, final ParkCarListener delegate) {
        Log.d(TAG, "parkCarOnRoadSide()");
        // roadSide must be non-null; its id becomes the path segment.
        Call<Void> call = this.service.parkCarOnRoadSide(roadSide.getRoadSideID());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                // A Void body is always null, so this logs only "null".
                Log.d(TAG, "parkCarOnRoadSide()::onResponse : " + response.body());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Hands back the same RoadSide the caller passed, so the caller can update it
                    // without keeping its own reference.
                    delegate.onCarParked(roadSide);
                } else {
                    delegate.onCarParkFailed();
                }
            }

            // A network failure is reported to the delegate as a failed park, as in unpark, the
            // favorite calls and both notification calls.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "parkCarOnRoadSide()::FAILED : ");
                delegate.onCarParkFailed();
            }
        });
        return call;
    }

    public interface ParkCarListener {
        void onCarParked(RoadSide roadSide);

        void onCarParkFailed();
    }

    /**
     * Same flow as parkCarOnRoadSide but with DELETE on the same path.
     */
    public Call unparkCarOnRoadSide(final RoadSide roadSide, final UnparkCarListener delegate) {
        Call<Void> call = this.service.unparkCarOnRoadSide(roadSide.getRoadSideID());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Log.d(TAG, "unparkCarOnRoadSide()::onResponse : " + response.body());
                // Either 200 or 204 counts as unparked, for example a DELETE answered with no
                // body.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    delegate.onCarUnparked();
                } else {
                    delegate.onCarUnparkFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "unparkCarOnRoadSide()::FAILED : ");
                delegate.onCarUnparkFailed();
            }
        });
        return call;
    }

    public interface UnparkCarListener {
        void onCarUnparked();

        void onCarUnparkFailed();
    }

    public Call addFavorite(final RoadSide roadSide, final AddFavoriteListener delegate) {
        // POST to the road side's favorite path; only 200 counts as success below.
        Call<Void> call = this.service.addFavorite(roadSide.getRoadSideID());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Log.d(TAG, "addFavorite()::onResponse : " + response.body());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    delegate.onAddedFavorite(roadSide);
                } else {
                    delegate.onAddedFavoriteFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "addFavorite()::FAILED : ");
                delegate.onAddedFavoriteFailed();
            }
        });
        return call;
    }

    public interface AddFavoriteListener {
        void onAddedFavorite(RoadSide roadSide);

        void onAddedFavoriteFailed();
    }

    public Call removeFavorite(final RoadSide roadSide, final RemoveFavoriteListener delegate) {
        Call<Void> call = this.service.removeFavorite(roadSide.getRoadSideID());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Log.d(TAG, "removeFavorite()::onResponse : " + response.body());
                // Accepts 200 or 204, matching unpark, since a DELETE may return no content.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    delegate.onRemovedFavorite(roadSide);
                } else {
                    delegate.onRemovedFavoriteFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "removeFavorite()::FAILED : ");
                delegate.onRemovedFavoriteFailed();
            }
        });
        return call;
    }

    public interface RemoveFavoriteListener {
        void onRemovedFavorite(RoadSide roadSide);

        void onRemovedFavoriteFailed();
    }

    public Call disableFavoriteNotification(final RoadSide roadSide, final DisableFavoriteNotificationListener delegate) {
        // Shares the notify endpoint with enableFavoriteNotification, and only the body differs:
        // false here.
        Call<Void> call = this.service.toggleFavoriteNotification(roadSide.getRoadSideID(), false);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Log.d(TAG, "disableFavoriteNotification()::onResponse : " + response.body());
                // Only 200 counts; a 204 from the PUT is reported as failure.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    delegate.onDisabledFavoriteNotification(roadSide);
                } else {
                    delegate.onDisabledFavoriteNotificationFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "disableFavoriteNotification()::FAILED : ");
                delegate.onDisabledFavoriteNotificationFailed();
            }
        });
        return call;
    }

    public interface DisableFavoriteNotificationListener {
        void onDisabledFavoriteNotification(RoadSide roadSide);

        void onDisabledFavoriteNotificationFailed();
    }

    public Call enableFavoriteNotification(final RoadSide roadSide, final EnableFavoriteNotificationListener delegate) {
        // Same endpoint as disableFavoriteNotification with a true body.
        Call<Void> call = this.service.toggleFavoriteNotification(roadSide.getRoadSideID(), true);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Log.d(TAG, "enableFavoriteNotification()::onResponse : " + response.body());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    delegate.onEnabledFavoriteNotification(roadSide);
                } else {
                    delegate.onEnabledFavoriteNotificationFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "enableFavoriteNotification()::FAILED : ");
                delegate.onEnabledFavoriteNotificationFailed();
            }
        });
        return call;
    }

    public interface EnableFavoriteNotificationListener {
        void onEnabledFavoriteNotification(RoadSide roadSide);

        void onEnabledFavoriteNotificationFailed();
    }

    public Call getAppSettings(final AppSettingsListener delegate) {
        Call<AppSettings> call = this.service.getAppSettings();
        call.enqueue(new Callback<AppSettings>() {
            @Override
            public void onResponse(Call<AppSettings> call, retrofit2.Response<AppSettings> response) {
                // Success is judged by errorBody being null rather than by the status code. A 2xx
                // reply with no content, such as 204, therefore reaches onAppSettingsRetrieved
                // with null settings.
                if (response.errorBody() == null) {
                    Log.d(TAG, "getAppSettings()::onResponse : " + response.body());
                    delegate.onAppSettingsRetrieved(response.body());
                } else {
                    Log.d(TAG, "getAppSettings()::FAILED : ");
                    delegate.onAppSettingsRetrievalFailed();
                }
            }

            @Override
            public void onFailure(Call<AppSettings> call, Throwable t) {
                Log.d(TAG, "getAppSettings()::FAILED : ");
                delegate.onAppSettingsRetrievalFailed();
            }
        });
        return call;
    }

    public interface AppSettingsListener {
        void onAppSettingsRetrieved(AppSettings appSettings);

        void onAppSettingsRetrievalFailed();
    }

    /**
     * Callback pair for getRoadSidesNearLocation, whose success path may pass a null list on an
     * error status.
     */
    public interface RoadSidesLoadingListener {
        void onRoadSidesLoaded(List<RoadSide> roadSides);

        void onRoadSidesLoadingFailed();
    }

    /**
     * Callback pair for getRoadSideForRoadSideID, whose success path may pass a null road side on
     * an error status.
     */
    public interface RoadSideIdListener {
        void onRoadSideIdRetrieved(RoadSide roadSide);

        void onRoadSideIdRetrievalFailed();
    }
}
