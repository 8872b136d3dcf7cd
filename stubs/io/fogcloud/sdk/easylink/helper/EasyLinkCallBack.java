// Stand-in for the EasyLink SDK's EasyLinkCallBack (io.fogcloud.sdk.easylink), which no registry here serves.
package io.fogcloud.sdk.easylink.helper;

public interface EasyLinkCallBack {

    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
