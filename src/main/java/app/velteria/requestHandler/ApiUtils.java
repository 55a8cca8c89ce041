package app.velteria.requestHandler;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiUtils {

    private static APIService apiService;

    // every call names its absolute url, so the base url is never used
    public static synchronized APIService getAPIService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(APIService.class);
        }
        return apiService;
    }
}
