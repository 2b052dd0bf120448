/*
 * Shows a panel of hazardous-goods switches, three general categories plus classes 1 to 9, bound
 * to a Hazmat object. setHazmat stores the object and copies each of its twelve flags into the
 * matching switch. From then on, every toggle is posted to the view's message queue and written
 * back into that same object. getHazmat returns the object, so the caller reads the user's edits
 * from it rather than from the switches.
 */
package com.obsatro.mydrive.gui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.Hazmat;

public class HazmatView extends LinearLayout {

    /**
     * Shared with the caller and null until setHazmat runs. The posted listener runnables
     * dereference it when they execute, so setHazmat has to come before any user toggle.
     */
    private Hazmat mHazmat;

    private RouteOptionsSwitchView mExplosiveMaterialsSwitch;

    private RouteOptionsSwitchView mGeneralHazardousMaterialsSwitch;

    private RouteOptionsSwitchView mGoodsHarmfulToWaterSwitch;

    private RouteOptionsSwitchView mClass1Switch;

    private RouteOptionsSwitchView mClass2Switch;

    private RouteOptionsSwitchView mClass3Switch;

    private RouteOptionsSwitchView mClass4Switch;

    private RouteOptionsSwitchView mClass5Switch;

    private RouteOptionsSwitchView mClass6Switch;

    private RouteOptionsSwitchView mClass7Switch;

    private RouteOptionsSwitchView mClass8Switch;

    private RouteOptionsSwitchView mClass9Switch;

    public HazmatView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public HazmatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public HazmatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public HazmatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates view_truck_hazmat into this LinearLayout and looks up twelve switches by id. Those
     * ids must exist in that layout, or the setOnCheckedChangeListener calls below fail on a null
     * reference. The attrs and style arguments are not used.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_truck_hazmat, this, true);

        mExplosiveMaterialsSwitch = findViewById(R.id.ll_explosive_materials);
        mGeneralHazardousMaterialsSwitch = findViewById(R.id.ll_general_hazardous_materials);
        mGoodsHarmfulToWaterSwitch = findViewById(R.id.ll_goods_harmful_to_water);
        mClass1Switch = findViewById(R.id.ll_class_1_explosives);
        mClass2Switch = findViewById(R.id.ll_class_2_gases);
        mClass3Switch = findViewById(R.id.ll_class_3_flammable_liquids);
        mClass4Switch = findViewById(R.id.ll_class_4_flammable_solids);
        mClass5Switch = findViewById(R.id.ll_class_5_oxidizing_agents_and_organic_peroxides);
        mClass6Switch = findViewById(R.id.ll_class_6_toxic_and_infectious_substances);
        mClass7Switch = findViewById(R.id.ll_class_7_radioactive_substances);
        mClass8Switch = findViewById(R.id.ll_class_8_corrosive_substances);
        mClass9Switch = findViewById(R.id.ll_class_9_miscellaneous);

        // The write-back is wrapped in post, so the Hazmat setter runs on a later pass of the UI
        // message queue rather than inside the checked-change callback. The lambda captures the
        // new checked value b, so the queued write uses that toggle's value even if the switch
        // changes again before it runs.
        mExplosiveMaterialsSwitch.setOnCheckedChangeListener((s, b) -> mExplosiveMaterialsSwitch.post(() -> mHazmat.setExplosiveMaterials(b)));
        mGeneralHazardousMaterialsSwitch.setOnCheckedChangeListener((s, b) -> mGeneralHazardousMaterialsSwitch.post(() -> mHazmat.setGeneralHazardousMaterials(b)));
        mGoodsHarmfulToWaterSwitch.setOnCheckedChangeListener((s, b) -> mGoodsHarmfulToWaterSwitch.post(() -> mHazmat.setGoodsHarmfulToWater(b)));
        mClass1Switch.setOnCheckedChangeListener((s, b) -> mClass1Switch.post(() -> mHazmat.setClass1(b)));
        mClass2Switch.setOnCheckedChangeListener((s, b) -> mClass2Switch.post(() -> mHazmat.setClass2(b)));
        mClass3Switch.setOnCheckedChangeListener((s, b) -> mClass3Switch.post(() -> mHazmat.setClass3(b)));
        mClass4Switch.setOnCheckedChangeListener((s, b) -> mClass4Switch.post(() -> mHazmat.setClass4(b)));
        mClass5Switch.setOnCheckedChangeListener((s, b) -> mClass5Switch.post(() -> mHazmat.setClass5(b)));
        mClass6Switch.setOnCheckedChangeListener((s, b) -> mClass6Switch.post(() -> mHazmat.setClass6(b)));
        mClass7Switch.setOnCheckedChangeListener((s, b) -> mClass7Switch.post(() -> mHazmat.setClass7(b)));
        mClass8Switch.setOnCheckedChangeListener((s, b) -> mClass8Switch.post(() -> mHazmat.setClass8(b)));
        mClass9Switch.setOnCheckedChangeListener((s, b) -> mClass9Switch.post(() -> mHazmat.setClass9(b)));

    }

    public Hazmat getHazmat() {
        return mHazmat;
    }

    /**
     * hazmat must be non-null. It is stored before the switches are updated, so if these
     * setChecked calls trigger the listeners, the posted writes go to the new object and only
     * repeat the values read here.
     */
    public void setHazmat(Hazmat hazmat) {
        this.mHazmat = hazmat;
        // Flags are copied one-to-one: for example, isClass3 true checks the class 3 flammable
        // liquids switch. No flag is derived from another.
        mExplosiveMaterialsSwitch.setChecked(mHazmat.isExplosiveMaterials());
        mGeneralHazardousMaterialsSwitch.setChecked(mHazmat.isGeneralHazardousMaterials());
        mGoodsHarmfulToWaterSwitch.setChecked(mHazmat.isGoodsHarmfulToWater());
        mClass1Switch.setChecked(mHazmat.isClass1());
        mClass2Switch.setChecked(mHazmat.isClass2());
        mClass3Switch.setChecked(mHazmat.isClass3());
        mClass4Switch.setChecked(mHazmat.isClass4());
        mClass5Switch.setChecked(mHazmat.isClass5());
        mClass6Switch.setChecked(mHazmat.isClass6());
        mClass7Switch.setChecked(mHazmat.isClass7());
        mClass8Switch.setChecked(mHazmat.isClass8());
        mClass9Switch.setChecked(mHazmat.isClass9());
    }
}
