/*
 * Lazily caches the carrier name and local IP address in static volatile fields, reached through a
 * double-checked singleton. The operator name is re-read whenever SimUtils.shouldRefresh returns
 * true for "operator_sub"; otherwise it is fetched once under the class lock. A null name becomes
 * "Unknown_Operator", and a null IP becomes the empty string.
 */
package app.helper;

import android.content.Context;

import app.config.SdkConfig;
import app.support.SimUtils;
import app.support.SystemUtils;

public final class OperatorInfo {
    public static volatile OperatorInfo instance;
    public static volatile String operatorName;
    public static volatile String localIpAddress;

    public static OperatorInfo getInstance() {
        if (instance == null) {
            synchronized (OperatorInfo.class) {
                if (instance == null) {
                    instance = new OperatorInfo();
                }
            }
        }
        return instance;
    }

    public String getOperator(Context context) {
        if (SimUtils.shouldRefresh(context, "operator_sub")) {
            operatorName = SimUtils.getOperatorName(context);
        } else if (operatorName == null) {
            synchronized (OperatorInfo.class) {
                if (operatorName == null) {
                    operatorName = SimUtils.getOperatorName(context);
                }
            }
        }
        // The fallback is stored, so later calls without a refresh return "Unknown_Operator"
        // without asking SimUtils again.
        if (operatorName == null) {
            operatorName = "Unknown_Operator";
        }
        int mode = SdkConfig.state;
        return operatorName;
    }

    public String getLocalIpAddress() {
        if (localIpAddress == null) {
            synchronized (OperatorInfo.class) {
                if (localIpAddress == null) {
                    localIpAddress = SystemUtils.getLocalIpAddress();
                }
            }
        }
        // An empty string is non-null, so once stored it ends all further lookups of the address.
        if (localIpAddress == null) {
            localIpAddress = "";
        }
        int mode = SdkConfig.state;
        return localIpAddress;
    }
}
