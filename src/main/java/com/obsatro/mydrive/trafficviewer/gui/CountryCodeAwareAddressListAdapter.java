/*
 * Shows search results in a list and, for a result whose address lies in a country other than the
 * current one, replaces the row's default icon with that country's flag. getView lets the base
 * adapter build the row, then passes the holder's icon view, the item's icon resource id, the
 * current country code and the result's country code to replaceIconWithCountryFlag. That method
 * runs a fixed chain of early-return checks, looks the flag up in a static table keyed by
 * three-letter country codes, and wraps it in a layered drawable. The current country code, set
 * through setCurrentCountryCode, is the only per-instance state, and changing it redraws the list.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.components.list.LocationListAdapter;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.PoiCategoryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import java.util.HashMap;

/**
 * List adapter for SearchResultItem rows that overlays a country flag on rows still showing the
 * default icon, judged against the country code most recently passed to setCurrentCountryCode.
 */
public class CountryCodeAwareAddressListAdapter extends LocationListAdapter<SearchResultItem> {
    /**
     * Table from three-letter country code to flag drawable resource, filled once in the static
     * initializer and shared by every adapter instance. Lookups use exact, case-sensitive string
     * keys, so "DEU" finds a flag while "deu" or "De" returns null, and replaceIconWithCountryFlag
     * then leaves the icon alone.
     */
    @NonNull
    private static final HashMap<String, Integer> sMapISO3CountryCode2FlagResource = new HashMap<>();

    static {
        // Each put adds one country; a code missing from this list simply gets no flag. A code
        // written twice would keep only the later resource, because HashMap.put overwrites the
        // earlier value. To support a new country, add an uppercase key here together with a
        // matching drawable resource.
        sMapISO3CountryCode2FlagResource.put("AFG", R.drawable.ic_flag_afg);
        sMapISO3CountryCode2FlagResource.put("ALB", R.drawable.ic_flag_alb);
        sMapISO3CountryCode2FlagResource.put("DZA", R.drawable.ic_flag_dza);
        sMapISO3CountryCode2FlagResource.put("AND", R.drawable.ic_flag_and);
        sMapISO3CountryCode2FlagResource.put("AGO", R.drawable.ic_flag_ago);
        sMapISO3CountryCode2FlagResource.put("ATA", R.drawable.ic_flag_ata);
        sMapISO3CountryCode2FlagResource.put("ATG", R.drawable.ic_flag_atg);
        sMapISO3CountryCode2FlagResource.put("ARG", R.drawable.ic_flag_arg);
        sMapISO3CountryCode2FlagResource.put("ARM", R.drawable.ic_flag_arm);
        sMapISO3CountryCode2FlagResource.put("ABW", R.drawable.ic_flag_abw);
        sMapISO3CountryCode2FlagResource.put("AUS", R.drawable.ic_flag_aus);
        sMapISO3CountryCode2FlagResource.put("AUT", R.drawable.ic_flag_aut);
        sMapISO3CountryCode2FlagResource.put("AZE", R.drawable.ic_flag_aze);
        sMapISO3CountryCode2FlagResource.put("BHS", R.drawable.ic_flag_bhs);
        sMapISO3CountryCode2FlagResource.put("BHR", R.drawable.ic_flag_bhr);
        sMapISO3CountryCode2FlagResource.put("BGD", R.drawable.ic_flag_bgd);
        sMapISO3CountryCode2FlagResource.put("BRB", R.drawable.ic_flag_brb);
        sMapISO3CountryCode2FlagResource.put("BLR", R.drawable.ic_flag_blr);
        sMapISO3CountryCode2FlagResource.put("BEL", R.drawable.ic_flag_bel);
        sMapISO3CountryCode2FlagResource.put("BLZ", R.drawable.ic_flag_blz);
        sMapISO3CountryCode2FlagResource.put("BEN", R.drawable.ic_flag_ben);
        sMapISO3CountryCode2FlagResource.put("BTN", R.drawable.ic_flag_btn);
        sMapISO3CountryCode2FlagResource.put("BOL", R.drawable.ic_flag_bol);
        sMapISO3CountryCode2FlagResource.put("BIH", R.drawable.ic_flag_bih);
        sMapISO3CountryCode2FlagResource.put("BWA", R.drawable.ic_flag_bwa);
        sMapISO3CountryCode2FlagResource.put("BRA", R.drawable.ic_flag_bra);
        sMapISO3CountryCode2FlagResource.put("BRN", R.drawable.ic_flag_brn);
        sMapISO3CountryCode2FlagResource.put("BGR", R.drawable.ic_flag_bgr);
        sMapISO3CountryCode2FlagResource.put("BFA", R.drawable.ic_flag_bfa);
        sMapISO3CountryCode2FlagResource.put("BDI", R.drawable.ic_flag_bdi);
        sMapISO3CountryCode2FlagResource.put("KHM", R.drawable.ic_flag_khm);
        sMapISO3CountryCode2FlagResource.put("CMR", R.drawable.ic_flag_cmr);
        sMapISO3CountryCode2FlagResource.put("CAN", R.drawable.ic_flag_can);
        sMapISO3CountryCode2FlagResource.put("CPV", R.drawable.ic_flag_cpv);
        sMapISO3CountryCode2FlagResource.put("CAF", R.drawable.ic_flag_caf);
        sMapISO3CountryCode2FlagResource.put("TCD", R.drawable.ic_flag_tcd);
        sMapISO3CountryCode2FlagResource.put("CHL", R.drawable.ic_flag_chl);
        sMapISO3CountryCode2FlagResource.put("CHN", R.drawable.ic_flag_chn);
        sMapISO3CountryCode2FlagResource.put("COL", R.drawable.ic_flag_col);
        sMapISO3CountryCode2FlagResource.put("COM", R.drawable.ic_flag_com);
        sMapISO3CountryCode2FlagResource.put("COG", R.drawable.ic_flag_cog);
        sMapISO3CountryCode2FlagResource.put("COD", R.drawable.ic_flag_cod);
        sMapISO3CountryCode2FlagResource.put("CRI", R.drawable.ic_flag_cri);
        sMapISO3CountryCode2FlagResource.put("CIV", R.drawable.ic_flag_civ);
        sMapISO3CountryCode2FlagResource.put("HRV", R.drawable.ic_flag_hrv);
        sMapISO3CountryCode2FlagResource.put("CUB", R.drawable.ic_flag_cub);
        sMapISO3CountryCode2FlagResource.put("CYP", R.drawable.ic_flag_cyp);
        sMapISO3CountryCode2FlagResource.put("CZE", R.drawable.ic_flag_cze);
        sMapISO3CountryCode2FlagResource.put("DNK", R.drawable.ic_flag_dnk);
        sMapISO3CountryCode2FlagResource.put("DJI", R.drawable.ic_flag_dji);
        sMapISO3CountryCode2FlagResource.put("DOM", R.drawable.ic_flag_dom);
        sMapISO3CountryCode2FlagResource.put("DMA", R.drawable.ic_flag_dma);
        sMapISO3CountryCode2FlagResource.put("EGY", R.drawable.ic_flag_egy);
        sMapISO3CountryCode2FlagResource.put("SLV", R.drawable.ic_flag_slv);
        sMapISO3CountryCode2FlagResource.put("ECU", R.drawable.ic_flag_ecu);
        sMapISO3CountryCode2FlagResource.put("GNQ", R.drawable.ic_flag_gnq);
        sMapISO3CountryCode2FlagResource.put("ERI", R.drawable.ic_flag_eri);
        sMapISO3CountryCode2FlagResource.put("EST", R.drawable.ic_flag_est);
        sMapISO3CountryCode2FlagResource.put("ETH", R.drawable.ic_flag_eth);
        sMapISO3CountryCode2FlagResource.put("FRO", R.drawable.ic_flag_fro);
        sMapISO3CountryCode2FlagResource.put("FJI", R.drawable.ic_flag_fji);
        sMapISO3CountryCode2FlagResource.put("FIN", R.drawable.ic_flag_fin);
        sMapISO3CountryCode2FlagResource.put("FRA", R.drawable.ic_flag_fra);
        sMapISO3CountryCode2FlagResource.put("GUF", R.drawable.ic_flag_guf);
        sMapISO3CountryCode2FlagResource.put("GAB", R.drawable.ic_flag_gab);
        sMapISO3CountryCode2FlagResource.put("GMB", R.drawable.ic_flag_gmb);
        sMapISO3CountryCode2FlagResource.put("GEO", R.drawable.ic_flag_geo);
        sMapISO3CountryCode2FlagResource.put("DEU", R.drawable.ic_flag_deu);
        sMapISO3CountryCode2FlagResource.put("GHA", R.drawable.ic_flag_gha);
        sMapISO3CountryCode2FlagResource.put("GIB", R.drawable.ic_flag_gib);
        sMapISO3CountryCode2FlagResource.put("GRC", R.drawable.ic_flag_grc);
        sMapISO3CountryCode2FlagResource.put("GRL", R.drawable.ic_flag_grl);
        sMapISO3CountryCode2FlagResource.put("GRD", R.drawable.ic_flag_grd);
        sMapISO3CountryCode2FlagResource.put("GLP", R.drawable.ic_flag_glp);
        sMapISO3CountryCode2FlagResource.put("GTM", R.drawable.ic_flag_gtm);
        sMapISO3CountryCode2FlagResource.put("GIN", R.drawable.ic_flag_gin);
        sMapISO3CountryCode2FlagResource.put("GNB", R.drawable.ic_flag_gnb);
        sMapISO3CountryCode2FlagResource.put("GUY", R.drawable.ic_flag_guy);
        sMapISO3CountryCode2FlagResource.put("HTI", R.drawable.ic_flag_hti);
        sMapISO3CountryCode2FlagResource.put("HND", R.drawable.ic_flag_hnd);
        sMapISO3CountryCode2FlagResource.put("HKG", R.drawable.ic_flag_hkg);
        sMapISO3CountryCode2FlagResource.put("HUN", R.drawable.ic_flag_hun);
        sMapISO3CountryCode2FlagResource.put("ISL", R.drawable.ic_flag_isl);
        sMapISO3CountryCode2FlagResource.put("IND", R.drawable.ic_flag_ind);
        sMapISO3CountryCode2FlagResource.put("IDN", R.drawable.ic_flag_idn);
        sMapISO3CountryCode2FlagResource.put("IRN", R.drawable.ic_flag_irn);
        sMapISO3CountryCode2FlagResource.put("IRQ", R.drawable.ic_flag_irq);
        sMapISO3CountryCode2FlagResource.put("IRL", R.drawable.ic_flag_irl);
        sMapISO3CountryCode2FlagResource.put("ISR", R.drawable.ic_flag_isr);
        sMapISO3CountryCode2FlagResource.put("ITA", R.drawable.ic_flag_ita);
        sMapISO3CountryCode2FlagResource.put("JAM", R.drawable.ic_flag_jam);
        sMapISO3CountryCode2FlagResource.put("JPN", R.drawable.ic_flag_jpn);
        sMapISO3CountryCode2FlagResource.put("JOR", R.drawable.ic_flag_jor);
        sMapISO3CountryCode2FlagResource.put("KAZ", R.drawable.ic_flag_kaz);
        sMapISO3CountryCode2FlagResource.put("KEN", R.drawable.ic_flag_ken);
        sMapISO3CountryCode2FlagResource.put("KIR", R.drawable.ic_flag_kir);
        sMapISO3CountryCode2FlagResource.put("KWT", R.drawable.ic_flag_kwt);
        sMapISO3CountryCode2FlagResource.put("KGZ", R.drawable.ic_flag_kgz);
        sMapISO3CountryCode2FlagResource.put("LAO", R.drawable.ic_flag_lao);
        sMapISO3CountryCode2FlagResource.put("LVA", R.drawable.ic_flag_lva);
        sMapISO3CountryCode2FlagResource.put("LBN", R.drawable.ic_flag_lbn);
        sMapISO3CountryCode2FlagResource.put("LSO", R.drawable.ic_flag_lso);
        sMapISO3CountryCode2FlagResource.put("LBR", R.drawable.ic_flag_lbr);
        sMapISO3CountryCode2FlagResource.put("LIE", R.drawable.ic_flag_lie);
        sMapISO3CountryCode2FlagResource.put("LTU", R.drawable.ic_flag_ltu);
        sMapISO3CountryCode2FlagResource.put("LUX", R.drawable.ic_flag_lux);
        sMapISO3CountryCode2FlagResource.put("LBY", R.drawable.ic_flag_lby);
        sMapISO3CountryCode2FlagResource.put("MAC", R.drawable.ic_flag_mac);
        sMapISO3CountryCode2FlagResource.put("MKD", R.drawable.ic_flag_mkd);
        sMapISO3CountryCode2FlagResource.put("MDG", R.drawable.ic_flag_mdg);
        sMapISO3CountryCode2FlagResource.put("MWI", R.drawable.ic_flag_mwi);
        sMapISO3CountryCode2FlagResource.put("MYS", R.drawable.ic_flag_mys);
        sMapISO3CountryCode2FlagResource.put("MDV", R.drawable.ic_flag_mdv);
        sMapISO3CountryCode2FlagResource.put("MLI", R.drawable.ic_flag_mli);
        sMapISO3CountryCode2FlagResource.put("MLT", R.drawable.ic_flag_mlt);
        sMapISO3CountryCode2FlagResource.put("MHL", R.drawable.ic_flag_mhl);
        sMapISO3CountryCode2FlagResource.put("MRT", R.drawable.ic_flag_mrt);
        sMapISO3CountryCode2FlagResource.put("MUS", R.drawable.ic_flag_mus);
        sMapISO3CountryCode2FlagResource.put("MYT", R.drawable.ic_flag_myt);
        sMapISO3CountryCode2FlagResource.put("MEX", R.drawable.ic_flag_mex);
        sMapISO3CountryCode2FlagResource.put("FSM", R.drawable.ic_flag_fsm);
        sMapISO3CountryCode2FlagResource.put("MDA", R.drawable.ic_flag_mda);
        sMapISO3CountryCode2FlagResource.put("MCO", R.drawable.ic_flag_mco);
        sMapISO3CountryCode2FlagResource.put("MNG", R.drawable.ic_flag_mng);
        sMapISO3CountryCode2FlagResource.put("MNE", R.drawable.ic_flag_mne);
        sMapISO3CountryCode2FlagResource.put("MAR", R.drawable.ic_flag_mar);
        sMapISO3CountryCode2FlagResource.put("MOZ", R.drawable.ic_flag_moz);
        sMapISO3CountryCode2FlagResource.put("MMR", R.drawable.ic_flag_mmr);
        sMapISO3CountryCode2FlagResource.put("NAM", R.drawable.ic_flag_nam);
        sMapISO3CountryCode2FlagResource.put("NRU", R.drawable.ic_flag_nru);
        sMapISO3CountryCode2FlagResource.put("NPL", R.drawable.ic_flag_npl);
        sMapISO3CountryCode2FlagResource.put("NLD", R.drawable.ic_flag_nld);
        sMapISO3CountryCode2FlagResource.put("NZL", R.drawable.ic_flag_nzl);
        sMapISO3CountryCode2FlagResource.put("NIC", R.drawable.ic_flag_nic);
        sMapISO3CountryCode2FlagResource.put("NER", R.drawable.ic_flag_ner);
        sMapISO3CountryCode2FlagResource.put("NGA", R.drawable.ic_flag_nga);
        sMapISO3CountryCode2FlagResource.put("PRK", R.drawable.ic_flag_prk);
        sMapISO3CountryCode2FlagResource.put("NOR", R.drawable.ic_flag_nor);
        sMapISO3CountryCode2FlagResource.put("OMN", R.drawable.ic_flag_omn);
        sMapISO3CountryCode2FlagResource.put("PAK", R.drawable.ic_flag_pak);
        sMapISO3CountryCode2FlagResource.put("PLW", R.drawable.ic_flag_plw);
        sMapISO3CountryCode2FlagResource.put("PSE", R.drawable.ic_flag_pse);
        sMapISO3CountryCode2FlagResource.put("PAN", R.drawable.ic_flag_pan);
        sMapISO3CountryCode2FlagResource.put("PNG", R.drawable.ic_flag_png);
        sMapISO3CountryCode2FlagResource.put("PRY", R.drawable.ic_flag_pry);
        sMapISO3CountryCode2FlagResource.put("PER", R.drawable.ic_flag_per);
        sMapISO3CountryCode2FlagResource.put("PHL", R.drawable.ic_flag_phl);
        sMapISO3CountryCode2FlagResource.put("POL", R.drawable.ic_flag_pol);
        sMapISO3CountryCode2FlagResource.put("PRT", R.drawable.ic_flag_prt);
        sMapISO3CountryCode2FlagResource.put("PRI", R.drawable.ic_flag_pri);
        sMapISO3CountryCode2FlagResource.put("QAT", R.drawable.ic_flag_qat);
        sMapISO3CountryCode2FlagResource.put("ROU", R.drawable.ic_flag_rou);
        sMapISO3CountryCode2FlagResource.put("RUS", R.drawable.ic_flag_rus);
        sMapISO3CountryCode2FlagResource.put("RWA", R.drawable.ic_flag_rwa);
        sMapISO3CountryCode2FlagResource.put("KNA", R.drawable.ic_flag_kna);
        sMapISO3CountryCode2FlagResource.put("LCA", R.drawable.ic_flag_lca);
        sMapISO3CountryCode2FlagResource.put("VCT", R.drawable.ic_flag_vct);
        sMapISO3CountryCode2FlagResource.put("WSM", R.drawable.ic_flag_wsm);
        sMapISO3CountryCode2FlagResource.put("SMR", R.drawable.ic_flag_smr);
        sMapISO3CountryCode2FlagResource.put("STP", R.drawable.ic_flag_stp);
        sMapISO3CountryCode2FlagResource.put("SAU", R.drawable.ic_flag_sau);
        sMapISO3CountryCode2FlagResource.put("SEN", R.drawable.ic_flag_sen);
        sMapISO3CountryCode2FlagResource.put("SRB", R.drawable.ic_flag_srb);
        sMapISO3CountryCode2FlagResource.put("SYC", R.drawable.ic_flag_syc);
        sMapISO3CountryCode2FlagResource.put("SLE", R.drawable.ic_flag_sle);
        sMapISO3CountryCode2FlagResource.put("SGP", R.drawable.ic_flag_sgp);
        sMapISO3CountryCode2FlagResource.put("SVK", R.drawable.ic_flag_svk);
        sMapISO3CountryCode2FlagResource.put("SVN", R.drawable.ic_flag_svn);
        sMapISO3CountryCode2FlagResource.put("SLB", R.drawable.ic_flag_slb);
        sMapISO3CountryCode2FlagResource.put("SOM", R.drawable.ic_flag_som);
        sMapISO3CountryCode2FlagResource.put("ZAF", R.drawable.ic_flag_zaf);
        sMapISO3CountryCode2FlagResource.put("KOR", R.drawable.ic_flag_kor);
        sMapISO3CountryCode2FlagResource.put("SSD", R.drawable.ic_flag_ssd);
        sMapISO3CountryCode2FlagResource.put("ESP", R.drawable.ic_flag_esp);
        sMapISO3CountryCode2FlagResource.put("LKA", R.drawable.ic_flag_lka);
        sMapISO3CountryCode2FlagResource.put("SDN", R.drawable.ic_flag_sdn);
        sMapISO3CountryCode2FlagResource.put("SUR", R.drawable.ic_flag_sur);
        sMapISO3CountryCode2FlagResource.put("SWZ", R.drawable.ic_flag_swz);
        sMapISO3CountryCode2FlagResource.put("SWE", R.drawable.ic_flag_swe);
        sMapISO3CountryCode2FlagResource.put("CHE", R.drawable.ic_flag_che);
        sMapISO3CountryCode2FlagResource.put("SYR", R.drawable.ic_flag_syr);
        sMapISO3CountryCode2FlagResource.put("TWN", R.drawable.ic_flag_twn);
        sMapISO3CountryCode2FlagResource.put("TJK", R.drawable.ic_flag_tjk);
        sMapISO3CountryCode2FlagResource.put("TZA", R.drawable.ic_flag_tza);
        sMapISO3CountryCode2FlagResource.put("THA", R.drawable.ic_flag_tha);
        sMapISO3CountryCode2FlagResource.put("TLS", R.drawable.ic_flag_tls);
        sMapISO3CountryCode2FlagResource.put("TGO", R.drawable.ic_flag_tgo);
        sMapISO3CountryCode2FlagResource.put("TON", R.drawable.ic_flag_ton);
        sMapISO3CountryCode2FlagResource.put("TTO", R.drawable.ic_flag_tto);
        sMapISO3CountryCode2FlagResource.put("TUN", R.drawable.ic_flag_tun);
        sMapISO3CountryCode2FlagResource.put("TUR", R.drawable.ic_flag_tur);
        sMapISO3CountryCode2FlagResource.put("TKM", R.drawable.ic_flag_tkm);
        sMapISO3CountryCode2FlagResource.put("TUV", R.drawable.ic_flag_tuv);
        sMapISO3CountryCode2FlagResource.put("UGA", R.drawable.ic_flag_uga);
        sMapISO3CountryCode2FlagResource.put("UKR", R.drawable.ic_flag_ukr);
        sMapISO3CountryCode2FlagResource.put("ARE", R.drawable.ic_flag_are);
        sMapISO3CountryCode2FlagResource.put("GBR", R.drawable.ic_flag_gbr);
        sMapISO3CountryCode2FlagResource.put("URY", R.drawable.ic_flag_ury);
        sMapISO3CountryCode2FlagResource.put("USA", R.drawable.ic_flag_usa);
        sMapISO3CountryCode2FlagResource.put("UZB", R.drawable.ic_flag_uzb);
        sMapISO3CountryCode2FlagResource.put("VUT", R.drawable.ic_flag_vut);
        sMapISO3CountryCode2FlagResource.put("VAT", R.drawable.ic_flag_vat);
        sMapISO3CountryCode2FlagResource.put("VEN", R.drawable.ic_flag_ven);
        sMapISO3CountryCode2FlagResource.put("VNM", R.drawable.ic_flag_vnm);
        sMapISO3CountryCode2FlagResource.put("ESH", R.drawable.ic_flag_esh);
        sMapISO3CountryCode2FlagResource.put("YEM", R.drawable.ic_flag_yem);
        sMapISO3CountryCode2FlagResource.put("ZMB", R.drawable.ic_flag_zmb);
        sMapISO3CountryCode2FlagResource.put("ZWE", R.drawable.ic_flag_zwe);
    }

    /**
     * Country the results are compared against; null until setCurrentCountryCode is called. While
     * it is null or empty, isAnyCountryNotDetermined returns true for every row, so no row gets a
     * flag.
     */
    @Nullable
    private String mCurrentCountryCode;

    /**
     * Passes the activity and row layout straight to the base adapter; this subclass adds no setup
     * of its own, and the current country starts out unset.
     */
    public CountryCodeAwareAddressListAdapter(@NonNull Activity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    /**
     * Lets the base adapter inflate or recycle and bind the row first, then only adjusts the icon.
     * The cast of the view tag to ListItemViewHolder depends on the base adapter having stored
     * that holder as the tag; any other tag makes the cast throw a ClassCastException.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ListItemViewHolder holder = (ListItemViewHolder) view.getTag();
        // The item, its represented object and that object's address must all be non-null here,
        // because the country code is read through that chain with no checks in between.
        LocationListItem<SearchResultItem> item = getItem(position);

        // The flag decision is made again on every bind, so a recycled row is judged against the
        // item it now shows and the current country code at that moment.
        replaceIconWithCountryFlag(holder.mIcon,
                item.getDrawableResId(),
                mCurrentCountryCode,
                item.getRepresentedObject().getAddress().getCountryCode());

        return view;
    }

    /**
     * Objects.equal compares nulls safely, so setting the same value twice, or null after null, is
     * a no-op and does not redraw. A real change, such as "DEU" to "FRA", stores the new code and
     * calls notifyDataSetChanged, so the visible rows go through getView again and are compared
     * against the new country.
     */
    public void setCurrentCountryCode(@Nullable String currentCountryCode) {
        if (!Objects.equal(mCurrentCountryCode, currentCountryCode)) {
            mCurrentCountryCode = currentCountryCode;
            notifyDataSetChanged();
        }
    }

    /**
     * The checks run in a fixed order, and each one ends the method early. Rows with their own
     * icon are never touched. Rows with an unknown current or candidate country are skipped, and
     * so are rows in the current country. A code missing from the table, or a flag drawable that
     * fails to load, also leaves the icon as the base adapter set it. Worked case: current "DEU",
     * candidate "FRA" and the default icon id pass every check, so the lookup yields the entry for
     * "FRA" and that flag is drawn.
     */
    private void replaceIconWithCountryFlag(@NonNull ImageView iconView,
                                            @DrawableRes int existingDrawableId,
                                            @Nullable String currentCountryCode,
                                            @Nullable String candidateCountryCode) {
        // Runs first so that an item carrying any icon other than the default one keeps it,
        // whatever its country.
        if (isAlreadyCustomizedIcon(existingDrawableId)) {
            return;
        }
        // An empty string counts the same as null here, so a result with "" as its country code
        // shows no flag.
        if (isAnyCountryNotDetermined(currentCountryCode, candidateCountryCode)) {
            return;
        }
        // Comparison is exact: current "DEU" and candidate "DEU" return here, while candidate
        // "deu" goes on, misses the uppercase table key and returns at the next check instead.
        if (isSameCountry(currentCountryCode, candidateCountryCode)) {
            return;
        }
        // get returns null for a code with no entry, and the next check turns that into an early
        // return rather than passing a null id on.
        Integer countryCodeResIdOfFlag = sMapISO3CountryCode2FlagResource.get(candidateCountryCode);
        if (weDontHaveACountryFlag(countryCodeResIdOfFlag)) {
            return;
        }
        // The resource id is unboxed here, which is only reached after the null check above has
        // passed.
        Drawable drawableOfCountryCode = ContextCompat.getDrawable(getContext(), countryCodeResIdOfFlag);
        if (drawableNotFound(drawableOfCountryCode)) {
            return;
        }
        // The layered drawable replaces whatever the holder's icon view showed, for this bind
        // only; the next bind of a recycled view runs the whole chain again.
        iconView.setImageDrawable(substituteWithCorrectFlag(drawableOfCountryCode));
    }

    /**
     * Loads the flag_layer resource and puts the country flag into the layer whose id is
     * flag_layer_id. The cast requires flag_layer to be a layer-list drawable. If no layer carries
     * that id, setDrawableByLayerId changes nothing and the layer drawable is returned as loaded.
     */
    @NonNull
    private LayerDrawable substituteWithCorrectFlag(Drawable drawableOfCountryCode) {
        @NonNull LayerDrawable substituteWithCorrectFlagDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.flag_layer);
        substituteWithCorrectFlagDrawable.setDrawableByLayerId(R.id.flag_layer_id, drawableOfCountryCode);
        return substituteWithCorrectFlagDrawable;
    }

    /**
     * True when either code is null or empty, for example current "DEU" with candidate "" or
     * current null with candidate "FRA"; a flag is only considered when both codes hold text.
     */
    private boolean isAnyCountryNotDetermined(@Nullable String currentCountryCode, @Nullable String candidateCountryCode) {
        return Strings.isNullOrEmpty(currentCountryCode) || Strings.isNullOrEmpty(candidateCountryCode);
    }

    /**
     * Null-safe equality, although by the time replaceIconWithCountryFlag calls it both codes are
     * already known to be non-empty.
     */
    private boolean isSameCountry(@Nullable String currentCountryCode, @Nullable String candidateCountryCode) {
        return Objects.equal(currentCountryCode, candidateCountryCode);
    }

    /**
     * Only the DEFAULT_FLAG resource id is eligible for replacement; any other id counts as an
     * icon the item already chose for itself.
     */
    private boolean isAlreadyCustomizedIcon(@DrawableRes int existingDrawableId) {
        return existingDrawableId != PoiCategoryType.Constants.DEFAULT_FLAG;
    }

    /**
     * Guards the nullable result of ContextCompat.getDrawable before it is wrapped in the layer
     * drawable.
     */
    private boolean drawableNotFound(@Nullable Drawable flagDrawable) {
        return flagDrawable == null;
    }

    /**
     * A null result from the static table lookup means there is no flag resource for that code.
     */
    private boolean weDontHaveACountryFlag(@Nullable Integer countryCodeResId) {
        return countryCodeResId == null;
    }

}
