/*
 * Base for processors that fetch one remote JSON config. It holds the InitParameter, gets the
 * Retrofit service from AdNetManager, writes a fetched payload to the file a subclass names, and
 * turns a failure into a ConfigError. Subclasses supply the file, headers and query parameters,
 * and implement request, which hands a RemoteConfig or a ConfigError to the listener.
 */
package com.minovex.adsdk.core.config.remote;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.remote.api.AdNetManager;
import com.minovex.adsdk.core.config.remote.api.IAdRequestService;
import com.minovex.adsdk.utils.ConfigUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class AbsRemoteConfigProcessor {
    InitParameter mInitParameter;

    AbsRemoteConfigProcessor(InitParameter parameter){
        this.mInitParameter = parameter;
    }

    String getProductionId(){
        return mInitParameter.getProductionId();
    }

    String getConfigId(){
        return ConfigUtils.getConfigId(mInitParameter.getContext());
    }

    /**
     * The service is built once inside AdNetManager on first use, and later calls reuse it
     * whatever parameter they pass.
     */
    IAdRequestService getAdRequestService(){
        return AdNetManager.getInstance().getIAdService(mInitParameter);
    }

    InitParameter getInitParameter(){
        return mInitParameter;
    }

    /**
     * Replaces the file's contents with the whole string, encoded in the platform default charset.
     * The finally block closes the stream even if write or flush throws, and the IOException still
     * reaches the caller.
     */
    void saveRemoteJsonToFile(String data) throws IOException {
        File file = getLocalFile();
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        byte[] bytes = data.getBytes();
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Sorts a failure by its type. Retrofit HTTP errors and connect, timeout, DNS and TLS
     * handshake failures give the net code. JSONException and IllegalArgumentException give the
     * parse code, with the stored config id put before the message. Anything else gives the other
     * code. For example, a response without a "data" key raises JSONException and yields "1".
     */
    ConfigError getConfigError(Throwable throwable){
        ConfigError error = new ConfigError();
        if(throwable instanceof HttpException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException ||
                throwable instanceof UnknownHostException || throwable instanceof SSLHandshakeException){
            error.setErrorCode(ConfigError.ERROR_CODE_NET);
            error.setErrorMessage(throwable.getMessage());
        }else if(throwable instanceof JSONException || throwable instanceof IllegalArgumentException){
            error.setErrorCode(ConfigError.ERROR_CODE_PARSE);
            error.setErrorMessage("configId："+getConfigId()+" errorMessage："+throwable.getMessage());
        } else {
            error.setErrorCode(ConfigError.ERROR_CODE_OTHER);
            error.setErrorMessage(throwable.getMessage());
        }
        return error;
    }
    abstract File getLocalFile();

    abstract Map<String, String> getRequestHeader();

    abstract Map<String, String> getRequestParameter();

    public abstract void request(GetRemoteConfigListener listener);


    public interface GetRemoteConfigListener{
        void onSuccessInThread(RemoteConfig remoteConfig);
        void onFailInThread(ConfigError error);
    }

    /**
     * Result of one fetch. data holds the JSON text of the response's data object. change is true
     * only when the server's id differed from the stored one and the payload was written to the
     * file.
     */
    public static class RemoteConfig{
        private String mData;
        private boolean isChange;

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            this.mData = data;
        }

        public boolean isChange() {
            return isChange;
        }

        public void setChange(boolean change) {
            isChange = change;
        }
    }

    public static class ConfigError{

        public static final String ERROR_CODE_NET = "0";
        public static final String ERROR_CODE_PARSE = "1";
        public static final String ERROR_CODE_OTHER = "2";

        private String mErrorCode;
        private String mErrorMessage;

        public String getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(String mErrorCode) {
            this.mErrorCode = mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setErrorMessage(String mErrorMessage) {
            this.mErrorMessage = mErrorMessage;
        }
    }
}
