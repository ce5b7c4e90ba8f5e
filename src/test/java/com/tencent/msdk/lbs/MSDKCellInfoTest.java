/*
 * Checks how MSDKCellInfo.Builder turns Android cell objects into cells and their JSON: the GSM,
 * LTE, WCDMA, CDMA and NR kinds of CellInfo, the older NeighboringCellInfo, and the current
 * GsmCellLocation or CdmaCellLocation. A cell comes either from setCellInfo and build, or from
 * setLocation and buildCurrent. Neighbours and locations also need setOperator, since they carry
 * no country or network code of their own. Every value check goes through assertCell, and the last
 * test covers the inputs the builder refuses with null.
 */
package com.tencent.msdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;

@RunWith(RobolectricTestRunner.class)
public class MSDKCellInfoTest {

    /**
     * Package-private so that LbsRefactorTest can reuse it for its cell list.
     */
    static CellInfoGsm gsm(int lac, int cid, String mcc, String mnc) {
        return CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                .setLac(lac).setCid(cid).setMcc(mcc).setMnc(mnc).build()).build();
    }

    private static MSDKCellInfo build(Parcelable cell) {
        return new MSDKCellInfo.Builder().setCellInfo(cell).build();
    }

    /** cellid, mcc, mnc, lac as the JSON the game receives. */
    private static void assertCell(MSDKCellInfo cell, long cid, long mcc, long mnc, long lac) throws Exception {
        // Values are read as longs, so an mnc given as "01" is checked as 1, and an NR cell id
        // past the int range still fits.
        JSONObject json = cell.toJSONObject();
        assertEquals(cid, json.getLong("cellid"));
        assertEquals(mcc, json.getLong("mcc"));
        assertEquals(mnc, json.getLong("mnc"));
        assertEquals(lac, json.getLong("lac"));
    }

    @Test
    public void buildsGsmLteWcdmaCdmaAnd5gCells() throws Exception {
        CellInfoGsm gsm = gsm(10, 20, "460", "01");
        MSDKCellInfo gsmCell = build(gsm);
        assertCell(gsmCell, 20, 460, 1, 10);
        // RSSI is expected to be the dBm of the cell's own signal strength, whatever value the
        // Robolectric builder gives it by default.
        assertEquals(gsm.getCellSignalStrength().getDbm(), gsmCell.RSSI);

        // For LTE the tracking area code (30) is expected in lac and the ci (40) in cellid.
        assertCell(build(CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setTac(30).setCi(40).setMcc("310").setMnc("260").build()).build()), 40, 310, 260, 30);
        assertCell(build(CellInfoWcdmaBuilder.newBuilder().setCellIdentity(CellIdentityWcdmaBuilder.newBuilder()
                .setLac(50).setCid(60).setMcc("234").setMnc("15").build()).build()), 60, 234, 15, 50);

        CellInfoCdma cdma = new CellInfoCdma();
        // CellIdentityCdma takes network id 7, system id 8, base station id 9, longitude 100 and
        // latitude 200; the asserts expect the base station in cellid, the system id in mnc, the
        // network id in lac, and an mcc of 0.
        cdma.setCellIdentity(new CellIdentityCdma(7, 8, 9, 100, 200, null, null));
        MSDKCellInfo cdmaCell = build(cdma);
        assertCell(cdmaCell, 9, 0, 8, 7);
        assertEquals(200, cdmaCell.toJSONObject().getLong("stationLat"));
        assertEquals(100, cdmaCell.toJSONObject().getLong("stationLng"));

        // The NR cell id 12345678901 is past the int range, and its RSSI is expected to come from
        // the SS-RSRP of -90 dBm.
        MSDKCellInfo nrCell = build(CellInfoNrBuilder.newBuilder()
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(12345678901L).setTac(70).setMcc("460").setMnc("11").build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).build()).build());
        assertCell(nrCell, 12345678901L, 460, 11, 70);
        assertEquals(-90, nrCell.RSSI);
    }

    @Test
    public void neighboursAndTheCurrentLocationTakeTheOperatorCodes() throws Exception {
        // One builder is reused, so the operator set here stays for every cell built after it;
        // "46001" gives mcc 460 and mnc 1.
        MSDKCellInfo.Builder builder = new MSDKCellInfo.Builder().setOperator("46001");
        // The GPRS location string holds lac and cid as hex, 0x0012 and 0xabcd, which is what the
        // asserts expect; the -70 is expected unchanged as RSSI.
        MSDKCellInfo neighbour = builder.setCellInfo(new NeighboringCellInfo(-70, "0012abcd", TelephonyManager.NETWORK_TYPE_GPRS)).build();
        assertCell(neighbour, 0xabcd, 460, 1, 0x12);
        assertEquals(-70, neighbour.RSSI);

        GsmCellLocation gsmLocation = new GsmCellLocation();
        // setLacAndCid takes lac 5, then cid 6.
        gsmLocation.setLacAndCid(5, 6);
        assertCell(builder.setLocation(gsmLocation).buildCurrent(), 6, 460, 1, 5);

        CdmaCellLocation cdmaLocation = new CdmaCellLocation();
        // setCellLocationData takes base station 1, latitude 2, longitude 3, system 4 and network
        // 5, giving cellid 1, mnc 4 and lac 5 as in the CDMA case above, but with mcc 460 from the
        // operator rather than 0.
        cdmaLocation.setCellLocationData(1, 2, 3, 4, 5);
        MSDKCellInfo cdmaCurrent = builder.setLocation(cdmaLocation).buildCurrent();
        assertCell(cdmaCurrent, 1, 460, 4, 5);
        assertEquals(2, cdmaCurrent.LAT);
        assertEquals(3, cdmaCurrent.LNG);
    }

    @Test
    public void refusesWhatItCannotBuild() {
        // A builder given nothing, or a Parcelable that is no known kind of cell such as a Bundle,
        // builds null.
        assertNull(new MSDKCellInfo.Builder().build());
        assertNull(build(new Bundle()));
        // Neighbours and the current location need the operator's codes; a short operator gives none.
        assertNull(build(new NeighboringCellInfo(-70, "0012abcd", TelephonyManager.NETWORK_TYPE_GPRS)));
        GsmCellLocation location = new GsmCellLocation();
        // An operator of three digits gives an mcc but no mnc, so the current cell is refused; a
        // full operator with no location set is refused too.
        assertNull(new MSDKCellInfo.Builder().setOperator("460").setLocation(location).buildCurrent());
        assertNull(new MSDKCellInfo.Builder().setOperator("46001").buildCurrent());
    }
}
