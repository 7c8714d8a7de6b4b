/*
 * STAND-IN for the e-card sign service SDK's result listener (hc.mhis.paic.com.essclibrary), which cannot be had.
 */
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {

    /** One step's result: {"actionType","signNo","busiSeq"} as JSON. */
    void onESSCResult(String json);
}
