/*
 * Turns Android telephony cell data into flat MSDKCellInfo records and serialises them to JSON.
 * Each record holds a cell id, an area code, MCC, MNC, signal in dBm and, for CDMA, base station
 * coordinates. The nested Builder is filled by its setters and then asked for a record:
 * buildCurrent() reads the serving cell from a CellLocation, while build() sends a Parcelable to a
 * per-technology builder chosen by its runtime type and the device API level. MCC and MNC parsed
 * by setOperator() are used only by buildCurrent() and the NeighboringCellInfo path; the other
 * paths read them from the cell identity itself.
 */
package com.tencent.msdk.lbs;

import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.lbs.reflection.CellIdentityNrReflection;
import com.tencent.msdk.lbs.reflection.CellInfoReflection;

import org.json.JSONException;
import org.json.JSONObject;

class MSDKCellInfo {

    /**
     * Holds its inputs across calls, so one Builder can produce several records; the operator
     * codes stay set until setOperator() is called again with a usable string.
     */
    public static class Builder {
        Parcelable cellInfo;
        CellLocation cellLocation;

        /**
         * Zero until setOperator() parses an operator string; zero in both codes is what
         * buildCurrent() and the neighbour path treat as missing.
         */
        private int mccFromNetworkOperator;
        private int mncFromNetworkOperator;

        @NonNull
        public MSDKCellInfo.Builder setCellInfo(@NonNull Parcelable cellInfo) {
            this.cellInfo = cellInfo;
            return this;
        }

        /**
         * Takes the first three characters as MCC and the rest as MNC, e.g. "12305" gives MCC 123
         * and MNC 5, the leading zero being lost in parsing. A null string, or one shorter than
         * five characters, leaves the earlier values in place. A non-numeric string makes
         * Integer.parseInt throw NumberFormatException, which is not caught here.
         */
        @NonNull
        public MSDKCellInfo.Builder setOperator(@NonNull String operator) {
            if (operator != null && operator.length() >= 5) {
                MLog.d(" getNetworkOperator " + operator + ", MCC = " + operator.substring(0, 3) + ", MNC = " + operator.substring(3));
                mccFromNetworkOperator = Integer.parseInt(operator.substring(0, 3));
                mncFromNetworkOperator = Integer.parseInt(operator.substring(3));
            }
            return this;
        }

        @NonNull
        public MSDKCellInfo.Builder setLocation(@NonNull CellLocation cellLocation) {
            this.cellLocation = cellLocation;
            return this;
        }

        /**
         * 从获取的CellLocation中构建
         * 需要先调用setOperator()和setLocation()
         */
        @Nullable
        public MSDKCellInfo buildCurrent() {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            // Refuses to build only when both codes are zero or negative; one positive code is
            // enough to go on.
            if (mccFromNetworkOperator <= 0 && mncFromNetworkOperator <= 0) {
                MLog.e(" buildCurrent need mcc and mnc from operator !");
                return null;
            }
            msdkCellInfo.MCC = mccFromNetworkOperator;
            msdkCellInfo.MNC = mncFromNetworkOperator;

            // CDMA locations replace the operator MNC with the system id, use the network id as
            // LAC, and keep the station coordinates as the raw integers the platform returns.
            if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cellLocationCdma = (CdmaCellLocation) cellLocation;
                msdkCellInfo.CID = cellLocationCdma.getBaseStationId();
                msdkCellInfo.LAC = cellLocationCdma.getNetworkId();
                msdkCellInfo.MNC = cellLocationCdma.getSystemId();
                msdkCellInfo.LAT = cellLocationCdma.getBaseStationLatitude();
                msdkCellInfo.LNG = cellLocationCdma.getBaseStationLongitude();

            } else if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation cellLocationGsm = (GsmCellLocation) cellLocation;
                msdkCellInfo.CID = cellLocationGsm.getCid();
                msdkCellInfo.LAC = cellLocationGsm.getLac();
            } else {
                // Any other CellLocation type, including null when setLocation() was never called,
                // yields null even though MCC and MNC were valid.
                msdkCellInfo = null;
            }
            return msdkCellInfo;
        }

        /**
         * Neighbour cells carry no MCC or MNC of their own here, so the values from setOperator()
         * are copied in; RSSI is whatever getRssi() reports for that neighbour.
         */
        private MSDKCellInfo build(@NonNull NeighboringCellInfo neighbour) {

            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            if (mccFromNetworkOperator <= 0 && mncFromNetworkOperator <= 0) {
                MLog.e(" build NeighboringCellInfo need mcc and mnc from operator !");
                return null;
            }
            msdkCellInfo.MCC = mccFromNetworkOperator;
            msdkCellInfo.MNC = mncFromNetworkOperator;

            msdkCellInfo.CID = neighbour.getCid();
            msdkCellInfo.LAC = neighbour.getLac();
            msdkCellInfo.RSSI = neighbour.getRssi();
            return msdkCellInfo;
        }

        /**
         * From Android P (API 28) the string getters are used, and a null string leaves that code
         * at zero; on older releases the int getters are copied as they come.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoGsm cellInfoGsm) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            msdkCellInfo.LAC = cellInfoGsm.getCellIdentity().getLac();
            msdkCellInfo.CID = cellInfoGsm.getCellIdentity().getCid();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                MLog.d(" get CellIdentityGsm : mcc = " + cellIdentityGsm.getMccString() + ", mnc = " + cellIdentityGsm.getMncString());
                if (cellIdentityGsm.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityGsm.getMccString());
                }
                if (cellIdentityGsm.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityGsm.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoGsm.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoGsm.getCellIdentity().getMnc();
            }
            msdkCellInfo.RSSI = cellInfoGsm.getCellSignalStrength().getDbm();
            return msdkCellInfo;
        }

        /**
         * The CDMA identity gives no MCC, so MCC stays zero; MNC takes the system id, as in
         * buildCurrent().
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoCdma cellInfoCdma) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            msdkCellInfo.MNC = cellInfoCdma.getCellIdentity().getSystemId();
            msdkCellInfo.LAC = cellInfoCdma.getCellIdentity().getNetworkId();
            msdkCellInfo.CID = cellInfoCdma.getCellIdentity().getBasestationId();
            msdkCellInfo.LAT = cellInfoCdma.getCellIdentity().getLatitude();
            msdkCellInfo.LNG = cellInfoCdma.getCellIdentity().getLongitude();
            msdkCellInfo.RSSI = cellInfoCdma.getCellSignalStrength().getDbm();
            return msdkCellInfo;
        }

        /**
         * Uses the same field mapping and API split as the GSM builder, applied to the WCDMA
         * identity.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        private MSDKCellInfo build(CellInfoWcdma cellInfoWcdma) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            msdkCellInfo.LAC = cellInfoWcdma.getCellIdentity().getLac();
            msdkCellInfo.CID = cellInfoWcdma.getCellIdentity().getCid();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                MLog.d(" get CellIdentityWcdma : mcc = " + cellIdentityWcdma.getMccString() + ", mnc = " + cellIdentityWcdma.getMncString());
                if (cellIdentityWcdma.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityWcdma.getMccString());
                }
                if (cellIdentityWcdma.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityWcdma.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoWcdma.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoWcdma.getCellIdentity().getMnc();
            }
            msdkCellInfo.RSSI = cellInfoWcdma.getCellSignalStrength().getDbm();
            return msdkCellInfo;
        }

        /**
         * The tracking area code fills LAC and the cell identity fills CID. Unlike the GSM and
         * WCDMA builders, the string getters are used only above API 28, so on API 28 itself the
         * int getters are read.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoLte cellInfoLte) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            msdkCellInfo.LAC = cellIdentityLte.getTac();
            msdkCellInfo.CID = cellIdentityLte.getCi();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                MLog.d(" get CellIdentityLte : mcc = " + cellIdentityLte.getMccString() + ", mnc = " + cellIdentityLte.getMncString());
                if (cellIdentityLte.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityLte.getMccString());
                }
                if (cellIdentityLte.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityLte.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoLte.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoLte.getCellIdentity().getMnc();
            }
            msdkCellInfo.RSSI = cellInfoLte.getCellSignalStrength().getDbm();
            return msdkCellInfo;
        }

        /**
         * 5G
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        private MSDKCellInfo buildCellInfoNr(Parcelable cellInfoNr) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            if ("android.telephony.CellInfoNr".equals(cellInfoNr.getClass().getName())) {
                Object cellIdentityNr = CellInfoReflection.getCellIdentity(cellInfoNr);
                if (cellIdentityNr != null) {
                    msdkCellInfo.CID = CellIdentityNrReflection.getNci(cellIdentityNr);
                    String mnc = CellIdentityNrReflection.getMncString(cellIdentityNr);
                    if (mnc != null) {
                        msdkCellInfo.MNC = Integer.parseInt(mnc);
                    }
                    String mcc = CellIdentityNrReflection.getMccString(cellIdentityNr);
                    if (mcc != null) {
                        msdkCellInfo.MCC = Integer.parseInt(mcc);
                    }
                    msdkCellInfo.LAC = CellIdentityNrReflection.getTac(cellIdentityNr);
                    CellSignalStrength strength = CellInfoReflection.getCellSignalStrength(cellInfoNr);
                    if (strength != null) {
                        msdkCellInfo.RSSI = strength.getDbm();
                    }
                }
            }
            return msdkCellInfo;
        }

        /**
         * Needs setCellInfo() first. Neighbour data is handled on any API level; from API 17 any
         * other value must be a CellInfo, or null is returned. WCDMA needs API 18, and NR needs an
         * API above 28 plus the exact class name. A CellInfo matching none of the branches, or any
         * non-neighbour input below API 17, leaves the result null.
         */
        @Nullable
        public MSDKCellInfo build() {
            MSDKCellInfo msdkCellInfo = null;
            if (cellInfo == null) {
                MLog.e(" build need setCellInfo !");
                return null;
            }
            if (cellInfo instanceof NeighboringCellInfo) {
                msdkCellInfo = build((NeighboringCellInfo) cellInfo);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (cellInfo instanceof CellInfo) {
                    if (cellInfo instanceof CellInfoGsm) {
                        msdkCellInfo = build((CellInfoGsm) cellInfo);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        msdkCellInfo = build((CellInfoCdma) cellInfo);
                    } else if (cellInfo instanceof CellInfoLte) {
                        msdkCellInfo = build((CellInfoLte) cellInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (cellInfo instanceof CellInfoWcdma) {
                            msdkCellInfo = build((CellInfoWcdma) cellInfo);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && "android.telephony.CellInfoNr".equals(cellInfo.getClass().getName())) {
                            msdkCellInfo = buildCellInfoNr(cellInfo);
                        }
                    }
                } else {
                    MLog.e("above API 17+ need CellInfo !");
                    return null;
                }
            }
            return msdkCellInfo;
        }
    }

    public long CID;

    public long LAC;

    public long MCC;

    public long MNC;

    public long RSSI;

    public long LNG;

    public long LAT;

    /**
     * Private, so records come only from the Builder. Every field starts at zero, which is also
     * what callers see for any value a build path does not fill.
     */
    private MSDKCellInfo() {
        CID = 0;
        LAC = 0;
        MCC = 0;
        MNC = 0;
        RSSI = 0;
        LAT = 0;
        LNG = 0;
    }

    /**
     * Writes every field under fixed keys, e.g. CID becomes "cellid" and LAT becomes "stationLat".
     * A JSONException is printed and the object built so far is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("cellid", CID);
            json.put("mcc", MCC);
            json.put("mnc", MNC);
            json.put("lac", LAC);
            json.put("rssi", RSSI);
            json.put("stationLat", LAT);
            json.put("stationLng", LNG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return "MSDKCellInfo : { " +
                "CID = " + CID +
                ", MCC = " + MCC +
                ", MNC =" + MNC +
                ", LAC = " + LAC +
                ", RSSI = " + RSSI +
                ", LAT = " + LAT +
                ", LNG = " + LNG +
                " }";
    }

}
