package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;

import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.net.AREmuPlate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报警记录车辆选择Adapter (older platform): the rows of EmuListAdapter (a level of the group tree,
 * or the search result). A group row opens the group through EmuID; a vehicle row reports type 1,
 * its id A and its plate C through AREmuPlate.
 */
public class ARListAdapter extends EmuListAdapter {

    private final AREmuPlate emuPlate;

    public ARListAdapter(Context context, JSONArray array, AREmuPlate emuPlate, EmuID emuID) {
        // No SelectReslut is passed, because vehicleClick is overridden and is the only user of
        // it.
        super(context, array, null, emuID);
        this.emuPlate = emuPlate;
    }

    @Override
    protected void vehicleClick(JSONObject object) {
        // This always reports type 1; optString gives "" when A or C is missing.
        emuPlate.content(1, object.optString("A"), object.optString("C"));
    }
}
