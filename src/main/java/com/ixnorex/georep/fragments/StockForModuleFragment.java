/*
 * Lists the user's stock items with type, search and barcode filters, and drives dialogs that add,
 * transfer, sell or swop them, plus a batch flow for SIM ICCIDs. getStockItemsList merges the
 * server list into a local table; finalList holds those rows unfiltered while stockControlModules
 * holds what is shown. Dialogs copy form values into shared string fields that the background
 * tasks, SIM requests and storeInOffline read, so a dialog must fill them before its request
 * starts. Barcodes from the scanner activity return through AppController and are routed in
 * onResume by three flags; ICCIDs collect in scannedItems, with simDialogType picking handler and
 * endpoint.
 */
package com.ixnorex.georep.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixnorex.georep.DataObject.ClientUsers;
import com.ixnorex.georep.DataObject.SignatureData;
import com.ixnorex.georep.DataObject.stock_module.StockControlModule;
import com.ixnorex.georep.DataObject.stock_module.StockModuleReasons;
import com.ixnorex.georep.R;
import com.ixnorex.georep.activity.OfflineCheckInActivity;
import com.ixnorex.georep.activity.ScanBarCodeActivityForStockModule;
import com.ixnorex.georep.adapter.LocationSearchAdapter;
import com.ixnorex.georep.adapter.stock_control_module.StockModuleListAdapter;
import com.ixnorex.georep.components.GetCameraImage;
import com.ixnorex.georep.components.SignatureView;
import com.ixnorex.georep.geo_rep_applevel.AppController;
import com.ixnorex.georep.geo_rep_applevel.ApplicationController;
import com.ixnorex.georep.geo_rep_applevel.CommonFunctions;
import com.ixnorex.georep.geo_rep_applevel.Constants;
import com.ixnorex.georep.geo_rep_applevel.NetworkHandler;
import com.ixnorex.georep.model.BrandType;
import com.ixnorex.georep.model.BrandTypeModel;
import com.ixnorex.georep.model.ClientUsersDB;
import com.ixnorex.georep.model.MapAndCartLocationsModel;
import com.ixnorex.georep.model.MapDataObject;
import com.ixnorex.georep.model.Product;
import com.ixnorex.georep.model.ProductModel;
import com.ixnorex.georep.model.StockModuleItemsDb;
import com.ixnorex.georep.model.StockModuleItemsSubmitDb;
import com.ixnorex.georep.model.StockModuleReasonsDB;
import com.google.zxing.Result;
import com.gpfreetech.awesomescanner.ui.GpCodeScanner;
import com.gpfreetech.awesomescanner.ui.ScannerView;
import com.gpfreetech.awesomescanner.util.DecodeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ZXing result callback. handleResult sends decoded text to the same two ICCID
 * handlers as the in-dialog GpCodeScanner callback, chosen by simDialogType.
 */
public class StockForModuleFragment extends Fragment implements ZXingScannerView.ResultHandler {

    AutoCompleteTextView actionbar_search_edittext;
    Spinner sp_id_category,sp_id_type;
    LinearLayout ll_id_search_stock;
    ListView lv_id_stock;
    Button btn_id_add_stock,btn_id_scan,btn_id_scan_sims;
    /**
     * Read from the app preferences in getSharedPrefs and sent as client_id by the add, sell, swop
     * and SIM requests and stored by storeInOffline.
     */
    int client_id;
    /**
     * The SIM-related dialogs are kept as fields so that handleDialogsAndLoadList can dismiss
     * whichever of them are still open after a SIM request succeeds.
     */
    Dialog addStockDialog;
    Dialog dialogForSimScan;
    Dialog stockNetworkListDialog;
    Dialog dialogTransferSim;
    /**
     * Exists only while the SIM scan dialog is open. The dismiss listener releases and nulls it,
     * so the delayed restart and onResume check for null before calling startPreview.
     */
    GpCodeScanner scannerView;
    Dialog simSellToTraderDialog;

    /**
     * Bound by addStockDialog and dialogSwopAtTrader and stay null until those dialogs are built.
     * They are fields because the scan results applied in onResume write into them.
     */
    Spinner sp_id_stock_product_type, sp_id_stock_description,sp_id_swop_stock_product_type, sp_id_swop_stock_description;
    EditText et_id_stock_details, et_id_stock_barcode, et_id_stock_serial_num,et_id_swop_stock_details, et_id_swop_barcode, et_id_swop_stock_serial_num;

    /**
     * Request code passed to startActivityForResult in chooseImage and matched in
     * onActivityResult.
     */
    private static final int TAKE_PHOTO_FOR_SWOP=1001;

    int user_id;
    Typeface headerTypeface;
    Typeface semiBoldTf;

    /**
     * Shared form values. Whichever dialog submits last writes them, and the AsyncTasks,
     * storeInOffline and the SIM requests read them, so a later dialog overwrites what an earlier
     * one left.
     */
    String stock_type_String="";
    String stock_description_string="";
    String stock_details_string="";
    String stock_scan_code_string="";
    String stock_serial_num_string="";
    String stock_quantity="";
    String received_by_string="";
    String signature_image="";
    String swop_at_reason = "";
    String swop_at_image = "";
    String sell_reference = "";

    /**
     * The item's description as it was when its detail dialog opened. The Tap2Pay rule compares it
     * with the description chosen for the swop.
     */
    String stock_description_string_for_compare = "";
    /**
     * Set by the recipient spinner in either transfer dialog. TransferStock sends it, and
     * handleSimStockApiRequest sends it as user_id in scan_sims mode.
     */
    String selected_user_id_string="";
    /**
     * Set from the opened item in showStockItem and again on transfer. Sent by the item requests
     * and passed to update_delete_status by storeInOffline.
     */
    String stock_control_id = "0";

    /**
     * Every product from ProductModel, loaded once in initViews.
     */
    ArrayList<Product> allProductlist   = new ArrayList<>();
    /**
     * The products whose tag is Device, Consumables or Sim, or whose type is Sim. Both description
     * spinners are filled from copies of this list.
     */
    ArrayList<Product> stockModProducts = new ArrayList<>();
    /**
     * Working copies that back the add and swop description spinners. They are cleared and
     * refilled each time a product type is chosen, so stockModProducts itself stays intact.
     */
    ArrayList<Product> descriptionsForAdd;
    ArrayList<Product> descriptionsForSwop;

    /**
     * The rows the list view shows right now. The type filter, the search box and a stock-item
     * scan each replace it with a subset of finalList.
     */
    ArrayList<StockControlModule> stockControlModules;
    /**
     * Unfiltered snapshot taken by showStockListView. It is null until the first load finishes, so
     * the type spinner checks it before filtering.
     */
    ArrayList<StockControlModule> finalList;

    ArrayAdapter              descriptionAdapterForAdd;
    ArrayAdapter              descriptionAdapterForSwop;
    ProductModel productModel;

    StockModuleItemsDb stockModuleItemsDb;
    StockModuleListAdapter stockModuleListAdapter;

    /**
     * Starts from the check-in preferences and is replaced by the location picked in
     * locationsSearchDialog.
     */
    int location_id = 0;
    /**
     * The MediaStore row that the camera writes into. chooseImage sets it and onActivityResult
     * reads it back.
     */
    Uri cameraImageUri = null;

    /**
     * Becomes true only when a suggestion is picked in locationsSearchDialog. Together with
     * check_in_time it decides whether a submit must first ask for a location.
     */
    private boolean isLocationSelected;
    /**
     * Lazy-load pair: data loads when the fragment is visible, from onCreateView or
     * setUserVisibleHint, whichever comes after the view exists.
     */
    private boolean isVisibleToUser=false;
    private boolean isLoaded = false;
    ProgressDialog progressDialog;

    /**
     * Read from the check-in preferences. Empty or "0000-00-00 00:00:00" means no check-in, so
     * sell and swop submits ask for a location first.
     */
    private String check_in_time = "";

    /**
     * Exactly one of these is set before the scanner activity starts, so that onResume knows which
     * form the returned barcode belongs to: the stock list, the add form or the swop form.
     */
    boolean isStockScanSelected = false;
    boolean isAddStockSelected = false;
    boolean isSwopTradeSelected = false;

    String sell_to_trader_price ="";

    /**
     * Client setting read in getSharedPrefs. "1" makes the serial fields in the item and swop
     * forms untypeable and shows a message when they are tapped.
     */
    String disable_imei_serial_input = "0";
    /**
     * Product type chosen in the add dialog. It decides whether the scan button opens the
     * in-dialog ICCID scanner and whether the scan dialog shows its list container.
     */
    String selectedProductType = "";
    /**
     * Name of the product selected in the add dialog. handleAddSimItem labels each new ICCID with
     * it.
     */
    String selectedSubItem = "";

    /**
     * Count label of the most recently built scan dialog. The handlers and the delete action check
     * it for null before writing "Items: n".
     */
    TextView tv_id_scanned_items_count;

    /**
     * "scan_sims" for the batch started from the main screen, "add_stock" for the batch started
     * from the add dialog. It picks the ICCID handler, the visible buttons, the endpoint and the
     * user_id sent.
     */
    String simDialogType = "";

    /**
     * One scanned SIM: the network label it is grouped under and its ICCID. buildNetworkList
     * groups by network, and the SIM requests send the pair as description and serial_number.
     */
    class NetworkItem{
        public String network;
        public String scannedIccid;

        public NetworkItem(String network ,String scannedIccid){
            this.network      = network;
            this.scannedIccid = scannedIccid;
        }
        public NetworkItem(){

        }
    }


    /**
     * ICCIDs in the current SIM batch. Cleared when a scan-sims session starts or the add-stock
     * dialog opens, and after every successful SIM request.
     */
    ArrayList<NetworkItem> scannedItems = new ArrayList<>();

    /**
     * Reads the preferences and builds the views before any load, because getStockItemsList needs
     * the progress dialog and the list fields that initViews creates. It loads here only when the
     * visibility hint arrived before the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_formodule, container, false);

        getSharedPrefs();
        initViews(view);
        typeSpinner();

        if(isVisibleToUser&&!isLoaded){
            loadData();
            isLoaded=true;
        }
        return view;
    }


    /**
     * The single entry for loading. It goes through getStockItemsList, which picks the online or
     * offline path.
     */
    private void loadData() {

        getStockItemsList();
    }

    /**
     * Missing preference keys fall back to 0 for the ids and "" for the check-in time, which the
     * location rule treats as not checked in.
     */
    private void getSharedPrefs() {

        SharedPreferences userPrefs    = getActivity().getSharedPreferences(Constants.appName, getActivity().MODE_PRIVATE);
        user_id       = userPrefs.getInt("id",0);
        client_id          = userPrefs.getInt("client_id", 0);

        SharedPreferences checkInPrefs    = getActivity().getSharedPreferences(Constants.check_out, getActivity().MODE_PRIVATE);
        location_id = checkInPrefs.getInt("location_id",0);
        check_in_time = checkInPrefs.getString("check_in_time","");

        disable_imei_serial_input = CommonFunctions.getClientDataFieldValueWithKey(getActivity(), "disable_imei_serial_input");
    }

    /**
     * Creates the local table helper, fonts and progress dialog, wires the three main buttons, and
     * builds the product lists that the add and swop dialogs draw from.
     */
    private void initViews(View view) {

        stockModuleItemsDb = new StockModuleItemsDb(getContext());
        headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");
        semiBoldTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Semibold.ttf");

        progressDialog = new ProgressDialog(getActivity());
        // The progress dialog cannot be cancelled by the user. Only the request callbacks and
        // tasks dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        ll_id_search_stock = view.findViewById(R.id.ll_id_search_stock);
        actionbar_search_edittext = view.findViewById(R.id.actionbar_search_edittext);
        sp_id_type = view.findViewById(R.id.sp_id_type);
        sp_id_category = view.findViewById(R.id.sp_id_category);
        lv_id_stock = view.findViewById(R.id.lv_id_stock);
        btn_id_scan = view.findViewById(R.id.btn_id_scan);
        btn_id_add_stock= view.findViewById(R.id.btn_id_add_stock);
        btn_id_scan_sims= view.findViewById(R.id.btn_id_scan_sims);

        btn_id_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addStockDialog();
            }
        });

        btn_id_scan_sims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The SIM batch needs the network, so offline mode stops here before any state
                // changes.
                if (NetworkHandler.isNetworkToggleOff(getActivity())) {

                    showAlertDialog("You are in offline mode. Please go to online mode for this operation");
                    return;

                }

                // Each new scan-sims session starts with an empty batch and in scan_sims mode,
                // which shows the transfer and sell buttons in the scan dialog.
                simDialogType = "scan_sims";
                scannedItems.clear();
                scanningDialog();
            }
        });


        btn_id_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Marks the scan as a stock-list lookup, so the barcode returned to onResume
                // filters the list by scan code.
                isStockScanSelected = true;
                isAddStockSelected = false;
                isSwopTradeSelected = false;

                // Shares the unfiltered list through AppController before the scanner activity
                // starts. onResume sets it back to null once a stock-item scan has been handled.
                AppController.getInstance().setStockControlModules(finalList);

                Intent i = new Intent(getActivity(), ScanBarCodeActivityForStockModule.class);
                i.putExtra(Constants.BARCODE_CALL_FROM, "stock_item");
                startActivity(i);
            }
        });

        // Must exist before getStockItemsList clears it and showStockListView appends to it.
        stockControlModules = new ArrayList<>();

        productModel = new ProductModel(getContext());

        allProductlist = productModel.getAllProducts();

        // The product subset is built here once for each view creation, from the products loaded
        // just above.
        getStockTypeProducts();

    }

    /**
     * Wires the search box. Emptying it restores every row, and picking a suggestion shows only
     * rows with exactly that description. Suggestions are the distinct descriptions of finalList
     * in first-seen order. For example, descriptions A, B, A give the suggestions A and B.
     */
    private void searchFilter() {

        actionbar_search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3){

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i1, int i2, int i3) {

            }
            @Override
            public void afterTextChanged(Editable editable) {

                // Typing alone does not filter. Only an empty box, or a picked suggestion below,
                // changes the list.
                if (editable.toString().length()==0){

                    stockControlModules.clear();
                    stockControlModules = getFilteredItemsInSearch("");
                    updateStockItemsWithSearch();
                }
            }
        });

        ArrayList<String> suggestions = new ArrayList<>();

        // Linear duplicate check. A description is added only if no earlier suggestion equals it,
        // and the comparison is case-sensitive.
        for(int i=0; i < finalList.size(); i++){

            if (suggestions.size() == 0){
                suggestions.add(finalList.get(i).getDescription());
            }
            else {

                boolean found = false;

                for (int j = 0;j < suggestions.size();j++){

                    if (suggestions.get(j).equals(finalList.get(i).getDescription())){
                        found = true;
                    }
                }
                if(!found){
                    suggestions.add(finalList.get(i).getDescription());
                }
            }
        }

        ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<>(getActivity(), R.layout.search_product_lv_layout,R.id.product, suggestions);
        actionbar_search_edittext.setAdapter(suggestionAdapter);

        actionbar_search_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                stockControlModules.clear();
                // Filters on the whole text of the box, which after a suggestion is picked is that
                // description.
                stockControlModules = getFilteredItemsInSearch(actionbar_search_edittext.getText().toString());
                updateStockItemsWithSearch();
            }
        });

    }

    /**
     * An empty search text returns every row of finalList. Otherwise only exact, case-sensitive
     * matches are kept, so "Pos" does not match "POS".
     */
    private ArrayList<StockControlModule> getFilteredItemsInSearch(String searchText) {

        ArrayList<StockControlModule> itemsList = new ArrayList<>();

        for (int i=0; i < finalList.size(); i++){

            if (searchText.isEmpty()){

                itemsList.add(finalList.get(i));
            }
            else {

                if (finalList.get(i).getDescription().equals(searchText)){
                    itemsList.add(finalList.get(i));
                }
            }
        }
        return itemsList;
    }

    /**
     * Builds a new adapter over the current stockControlModules rather than notifying the old one,
     * because the field now points at a new list.
     */
    private void updateStockItemsWithSearch() {

        stockModuleListAdapter= new StockModuleListAdapter(getActivity(), stockControlModules);
        lv_id_stock.setAdapter(stockModuleListAdapter);
    }

    /**
     * Appends the locally stored rows to stockControlModules, which both paths clear first.
     * It then snapshots them into finalList, the unfiltered source every filter reads from.
     */
    private void showStockListView() {

        stockControlModules.addAll(stockModuleItemsDb.getAllStockModuleItems());

        finalList = new ArrayList<>(stockControlModules);

        stockModuleListAdapter= new StockModuleListAdapter(getActivity(), stockControlModules);
        lv_id_stock.setAdapter(stockModuleListAdapter);

        // Sim rows open nothing, since SIMs are handled only through the scan batch. Any other row
        // opens its detail dialog.
        lv_id_stock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                StockControlModule item = (StockControlModule) adapterView.getItemAtPosition(i);
                if (item.getType().equals("Sim")) {
                    return;
                }
                showStockItem(item);
            }
        });

        // Rebuilt after each load so that the suggestions match the new finalList.
        searchFilter();
    }

    /**
     * Keeps a product if its tag is Device, Consumables or Sim, or if its type is Sim. For
     * example, a product tagged "Accessory" whose type is "Sim" is still kept.
     */
    private void getStockTypeProducts() {

        for (int i=0;i<allProductlist.size();i++){

            if (allProductlist.get(i).getProduct_tag().equals("Device")||allProductlist.get(i).getProduct_tag().equals("Consumables")  || allProductlist.get(i).getProduct_tag().equals("Sim") || allProductlist.get(i).getProduct_type().equals("Sim")){
                stockModProducts.add(allProductlist.get(i));
            }
        }
    }

    private void typeSpinner() {

        // Type filter spinner
        BrandTypeModel brandTypeModel = new BrandTypeModel(getContext());

        BrandType brandtypeProduct = new BrandType();
        brandtypeProduct.setBrand_type("Brand");
        brandTypeModel.getAllBrandsTypes().add(0, brandtypeProduct);

        ArrayList<String> categories=new ArrayList<>();
        // Position 0 is the "Select Type" prompt and means no filter. Positions 1 and 2 filter by
        // exact type, and Sim has no entry here.
        categories.add("Select Type");
        categories.add("Device");
        categories.add("Consumables");

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter(getContext(), R.layout.layout_spinner_item_black, categories);
        categoryAdapter.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_type.setAdapter(categoryAdapter);
        sp_id_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long selectedId) {


                // The spinner reports position 0 when it is first laid out, which can happen
                // before finalList exists. The null check skips that case.
                if (selectedIndex == 0) {
                    if (finalList != null){


                        stockControlModules.clear();
                        stockControlModules = getFilteredRecords("" ,true);

                        stockModuleListAdapter= new StockModuleListAdapter(getActivity(), stockControlModules);
                        lv_id_stock.setAdapter(stockModuleListAdapter);
                    }

                }
                else {

                    stockControlModules.clear();
                    // Passes the entry's text as the type. For example, "Consumables" keeps only
                    // rows whose getType() equals "Consumables".
                    stockControlModules = getFilteredRecords(parent.getSelectedItem().toString() ,true);

                    stockModuleListAdapter= new StockModuleListAdapter(getActivity(), stockControlModules);
                    lv_id_stock.setAdapter(stockModuleListAdapter);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Same shape as the search filter but matches getType(): an empty type returns all of
     * finalList, and any other value keeps exact matches only.
     */
    private ArrayList<StockControlModule> getFilteredRecords(String type, boolean isTypeMethod){
        ArrayList<StockControlModule> itemsList = new ArrayList<>();
        for (int i=0; i < finalList.size(); i++){
            if (type.isEmpty()){
                itemsList.add(finalList.get(i));
            }
            else {
                if (finalList.get(i).getType().equals(type)) {
                    itemsList.add(finalList.get(i));
                }
            }
        }
        return itemsList;
    }

    /**
     * Builds the add-stock dialog. Device and Consumables submit one item through AddStockModule,
     * while Sim collects scanned ICCIDs into scannedItems and submits them through
     * handleSimStockApiRequest.
     */
    private void addStockDialog() {

        addStockDialog = new Dialog(getContext());
        addStockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addStockDialog.setCanceledOnTouchOutside(false);
        addStockDialog.setContentView(R.layout.dialog_add_stock);

        // Clears values a previous item dialog or SIM batch may have left, since AddStockModule
        // and the SIM request read these fields.
        scannedItems.clear();
        stock_type_String="";
        stock_description_string="";
        stock_details_string="";
        stock_scan_code_string="";
        stock_serial_num_string="";
        stock_quantity ="";

        // Quantity and serial rows start hidden. The type spinner shows the right one once it
        // reports its first selection.
        LinearLayout ll_id_stock_qty                = addStockDialog.findViewById(R.id.ll_id_stock_qty);
        ll_id_stock_qty.setVisibility(View.GONE);

        LinearLayout ll_id_serial_num_container = addStockDialog.findViewById(R.id.ll_id_serial_num_container);

        LinearLayout ll_id_stock_serial_number      = addStockDialog.findViewById(R.id.ll_id_stock_serial_number);
        ll_id_stock_serial_number.setVisibility(View.GONE);

        TextView close                              = addStockDialog.findViewById(R.id.close);
        close.setTypeface(headerTypeface);

        et_id_stock_barcode                         = addStockDialog.findViewById(R.id.et_id_stock_barcode);
        // Never typed into. Its text is still read into stock_scan_code_string on submit.
        et_id_stock_barcode.setEnabled(false);

        et_id_stock_serial_num                      = addStockDialog.findViewById(R.id.et_id_stock_serial_num);


        EditText et_id_stock_qty                        = addStockDialog.findViewById(R.id.et_id_stock_qty);

        // The serial field stays locked until the user confirms they tried scanning. After that,
        // taps make it editable.
        et_id_stock_serial_num.setFocusable(false);

        et_id_stock_barcode.setTypeface(semiBoldTf);
        et_id_stock_serial_num.setTypeface(semiBoldTf);
        et_id_stock_qty.setTypeface(semiBoldTf);
        // A one-element array lets the inner listeners change the flag. It belongs to this dialog
        // instance, so every new add dialog asks again.
        final boolean[] isScanTried = {false};

        et_id_stock_serial_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isScanTried[0]) {
                    et_id_stock_serial_num.setFocusableInTouchMode(true);
                    et_id_stock_serial_num.setFocusable(true);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Have you tried scanning first?")
                            .setCancelable(false)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isScanTried[0] = true;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_id_stock_serial_num.setFocusableInTouchMode(true);
                                                et_id_stock_serial_num.setFocusable(true);
                                            }
                                        });
                                    }
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // Button colours are set after show(), because AlertDialog creates its buttons
                    // only when it is shown.
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                }
            }

        });
        Button btn_id_stock_scan_barcode            = addStockDialog.findViewById(R.id.btn_id_stock_scan_barcode);
        Button btn_id_add_stock                     = addStockDialog.findViewById(R.id.btn_id_add_stock);
        Button btn_id_stock_view_list                     = addStockDialog.findViewById(R.id.btn_id_stock_view_list);

        btn_id_stock_scan_barcode.setTypeface(semiBoldTf);
        btn_id_add_stock.setTypeface(semiBoldTf);
        btn_id_stock_view_list.setTypeface(semiBoldTf);

        sp_id_stock_product_type        = addStockDialog.findViewById(R.id.sp_id_stock_product_type);
        sp_id_stock_description         = addStockDialog.findViewById(R.id.sp_id_stock_description);
        et_id_stock_details             = addStockDialog.findViewById(R.id.et_id_stock_details);

        LinearLayout ll_id_stock_details_container = addStockDialog.findViewById(R.id.ll_id_stock_details_container);
        ll_id_stock_details_container.setVisibility(View.VISIBLE);

        // A copy, so that clearing it for a type selection leaves stockModProducts untouched.
        descriptionsForAdd = new ArrayList<>(stockModProducts);

        descriptionAdapterForAdd = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item_black, descriptionsForAdd);
        descriptionAdapterForAdd.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_stock_description.setAdapter(descriptionAdapterForAdd);

        sp_id_stock_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The chosen product fills the details field with the cursor at the end. Its name
                // becomes the network label for any ICCIDs scanned next.
                Product product = (Product) parent.getSelectedItem();
                et_id_stock_details.setText(product.getProduct_details());
                et_id_stock_details.setSelection((et_id_stock_details.getText().toString()).length());
                selectedSubItem = product.getName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order Device, Consumables, Sim. The first selection reported at layout is Device, so the
        // Device layout below applies when the dialog opens.
        ArrayList<String> productTypes = new ArrayList<>();

        productTypes.add("Device");
        productTypes.add("Consumables");
        productTypes.add("Sim");
        ArrayAdapter<String> stockProductTypes = new ArrayAdapter(getContext(),R.layout.layout_spinner_item_black,productTypes);
        stockProductTypes.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_stock_product_type.setAdapter(stockProductTypes);
        sp_id_stock_product_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Kept in a field because the scan button and scanningDialog read it after this
                // listener returns.
                selectedProductType = parent.getSelectedItem().toString();

                if (parent.getSelectedItem().toString().equals(("Device"))){
                    ll_id_stock_qty.setVisibility(View.GONE);
                    ll_id_stock_serial_number.setVisibility(View.VISIBLE);
                    btn_id_stock_scan_barcode.setText("Scan Code");
                    ll_id_serial_num_container.setVisibility(View.VISIBLE);
                    btn_id_stock_view_list.setVisibility(View.GONE);
                    ll_id_stock_details_container.setVisibility(View.VISIBLE);

                }
                else if (parent.getSelectedItem().toString().equals(("Consumables"))){
                    ll_id_stock_qty.setVisibility(View.VISIBLE);
                    ll_id_stock_serial_number.setVisibility(View.GONE);
                    btn_id_stock_scan_barcode.setText("Scan Code");
                    ll_id_serial_num_container.setVisibility(View.VISIBLE);
                    btn_id_stock_view_list.setVisibility(View.GONE);
                    ll_id_stock_details_container.setVisibility(View.VISIBLE);
                }
                else if (parent.getSelectedItem().toString().equals(("Sim"))){
                    ll_id_stock_qty.setVisibility(View.GONE);
                    ll_id_stock_serial_number.setVisibility(View.VISIBLE);
                    btn_id_stock_scan_barcode.setText("Scan ICCID");
                    ll_id_serial_num_container.setVisibility(View.GONE);
                    btn_id_stock_view_list.setVisibility(View.VISIBLE);
                    ll_id_stock_details_container.setVisibility(View.GONE);
                }

                descriptionsForAdd.clear();

                // Filters on getProduct_type() here, while the swop form filters on
                // getProduct_tag().
                for (int i=0;i<stockModProducts.size();i++){

                    if (stockModProducts.get(i).getProduct_type().equals(parent.getSelectedItem().toString())) {
                        descriptionsForAdd.add(stockModProducts.get(i));
                    }
                }

                descriptionAdapterForAdd.notifyDataSetChanged();
                // Reselecting position 0 keeps selectedSubItem on the new type's first product.
                // That name is the network label given to ICCIDs scanned for Sim. A type with no
                // product has no label.
                selectedSubItem = "";
                if (!descriptionsForAdd.isEmpty()) {
                    sp_id_stock_description.setSelection(0);

                    selectedSubItem = descriptionsForAdd.get(0).getName();
                }

                // Set by updateAddStockPopUpWhenScan after a scan. On the next type selection, the
                // product whose SKU equals the scanned barcode is selected, and the pending scan
                // is then cleared. For example, barcode "X" matching the third product selects
                // position 2.
                if (isAddSelectionDone){

                    for (int i =0;i<descriptionsForAdd.size();i++){

                        if (barCode.equals(descriptionsForAdd.get(i).getProduct_sku_code())){
                            sp_id_stock_description.setSelection(i);
                        }
                    }

                    barCode = "";
                    isAddSelectionDone = false;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_id_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding stock is online only. The dialog stays open so the user can switch modes
                // and retry.
                if (NetworkHandler.isNetworkToggleOff(getActivity())) {
                    showAlertDialog("You are in offline mode. Please go to online mode for this operation.");
                    return;
                }

                // For Sim, the batch is the whole submission and the form fields are not read. An
                // empty batch gives an alert instead of a request.
                if (sp_id_stock_product_type.getSelectedItem().toString().equals("Sim")){
                    if(scannedItems.size() > 0) {
                        addStockDialog.dismiss();
                        progressDialog.setMessage("Adding stock Please wait... ");
                        progressDialog.show();
                        handleSimStockApiRequest();
                        return;
                    }
                    else {
                        showAlertDialog("No ICCIDs to add");
                        return;
                    }
                }


                // Copies the form into the shared fields before the task starts, because
                // doInBackground reads them on a worker thread. Quantity is read even when hidden,
                // and AddStockModule sends the serial only for Device.
                stock_type_String               = sp_id_stock_product_type.getSelectedItem().toString();
                // A type with no products leaves the spinner without a selection, so the
                // description falls back to "".
                stock_description_string        = sp_id_stock_description.getSelectedItem() != null ?  sp_id_stock_description.getSelectedItem().toString() : "";
                stock_details_string            = et_id_stock_details.getText().toString();
                stock_scan_code_string          = et_id_stock_barcode.getText().toString();
                stock_serial_num_string         = et_id_stock_serial_num.getText().toString();
                stock_quantity                  = et_id_stock_qty.getText().toString();

                progressDialog.setMessage("Adding stock Please wait... ");
                addStockDialog.dismiss();
                progressDialog.show();
                // Runs on the thread pool, so it does not wait behind other AsyncTasks that may
                // still be running.
                new AddStockModule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        btn_id_stock_view_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(scannedItems.size() == 0){
                    showAlertDialog("No records to display");
                    return;
                }

                dialogStockNetworkList();

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStockDialog.dismiss();
            }
        });

        btn_id_stock_scan_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks returned barcodes as belonging to the add form, so onResume writes them
                // into its serial field.
                isStockScanSelected = false;
                isAddStockSelected = true;
                isSwopTradeSelected = false;

                // Sim uses the in-dialog camera scanner in add_stock mode and needs the network.
                // Other types go to the external scanner activity with the product list shared
                // first.
                if(selectedProductType.equals("Sim")){
                    if (NetworkHandler.isNetworkToggleOff(getActivity())) {

                        showAlertDialog("You are in offline mode. Please go to online mode for this operation");
                        return;

                    }
                    simDialogType = "add_stock";
                    scanningDialog();
                    return;
                }
                AppController.getInstance().setStockModProducts(stockModProducts);
                Intent i = new Intent(getActivity(), ScanBarCodeActivityForStockModule.class);
                i.putExtra(Constants.BARCODE_CALL_FROM, "stock_product_item");
                startActivity(i);
            }
        });

        // Widens the window to 95% of the screen width before showing. For example, 1080 px gives
        // (int)(0.95 × 1080) = 1026 px.
        WindowManager.LayoutParams layoutParams = addStockDialog.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95*deviceWidth);

        addStockDialog.show();
    }
    /**
     * Opens the camera dialog for the current SIM batch. Each decoded ICCID goes to handleScanSims
     * or handleAddSimItem according to simDialogType, and the preview restarts one second later so
     * the next card can be read.
     */
    private void scanningDialog() {
        dialogForSimScan = new Dialog(getContext());
        dialogForSimScan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogForSimScan.setCanceledOnTouchOutside(false);

        dialogForSimScan.setContentView(R.layout.activity_stockmodule_qrscanner);
        // Releases the camera however the dialog closes, including when handleDialogsAndLoadList
        // dismisses it, and nulls the field so later restarts skip it.
        dialogForSimScan.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scannerView != null) {
                    scannerView.releaseResources();
                    scannerView = null;
                }
            }
        });

        final boolean[] isScanTried = {false};
        LinearLayout ll_id_view_list_container = dialogForSimScan.findViewById(R.id.ll_id_view_list_container);
        TextView close                           = dialogForSimScan.findViewById(R.id.close);
        // Kept in a field so that the ICCID handlers and the list's delete action can update the
        // count while this dialog is open.
        tv_id_scanned_items_count  = dialogForSimScan.findViewById(R.id.tv_id_scanned_items_count);
        Button btn_id_view_list  = dialogForSimScan.findViewById(R.id.btn_id_view_list);
        Button   btn_id_scanner_add_stock  = dialogForSimScan.findViewById(R.id.btn_id_scanner_add_stock);
        Button btn_id_done_edit  = dialogForSimScan.findViewById(R.id.btn_id_done_edit);
        Button btn_id_transfer_sim  = dialogForSimScan.findViewById(R.id.btn_id_transfer_sim);
        Button  btn_id_sellto_trader_sim  = dialogForSimScan.findViewById(R.id.btn_id_sellto_trader_sim);

        btn_id_done_edit.setVisibility(View.GONE);

        EditText et_id_scan_item = dialogForSimScan.findViewById(R.id.et_id_serial_num_iccid);
        // Manual ICCID entry is locked until the user confirms they tried scanning, the same rule
        // as the add form's serial field.
        et_id_scan_item.setFocusable(false);

        // Shows the batch size when the dialog opens: 0 for a new scan-sims session, or the
        // current size when reopened from the add dialog.
        tv_id_scanned_items_count.setText("Items: " + scannedItems.size());
        close.setTypeface(headerTypeface);
        tv_id_scanned_items_count.setTypeface(semiBoldTf);
        btn_id_view_list.setTypeface(semiBoldTf);
        btn_id_scanner_add_stock.setTypeface(semiBoldTf);
        btn_id_done_edit.setTypeface(semiBoldTf);
        et_id_scan_item.setTypeface(semiBoldTf);
        btn_id_transfer_sim.setTypeface(semiBoldTf);
        btn_id_sellto_trader_sim.setTypeface(semiBoldTf);

        btn_id_view_list.setVisibility(View.VISIBLE);
        // scan_sims offers transfer and sell for ICCIDs already in stock. add_stock offers only
        // adding new ICCIDs.
        if (simDialogType.equals("scan_sims")) {
            btn_id_transfer_sim.setVisibility(View.VISIBLE);
            btn_id_sellto_trader_sim.setVisibility(View.VISIBLE);
            btn_id_scanner_add_stock.setVisibility(View.GONE);
        }
        else {
            btn_id_transfer_sim.setVisibility(View.GONE);
            btn_id_sellto_trader_sim.setVisibility(View.GONE);
            btn_id_scanner_add_stock.setVisibility(View.VISIBLE);
            // The view-list container is shown only when the add dialog's type is Sim. Otherwise
            // the done button is hidden as well.
            if(selectedProductType.equals("Sim")){
                ll_id_view_list_container.setVisibility(View.VISIBLE);
            }
            else {
                btn_id_done_edit.setVisibility(View.GONE);
                ll_id_view_list_container.setVisibility(View.GONE);
            }
        }

        // Transfer needs at least one ICCID. The transfer dialog then picks the recipient, and
        // handleSimStockApiRequest sends the batch.
        btn_id_transfer_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scannedItems.size() > 0) {
                    dialogTransferSim();
                    return;
                }
                else {
                    showAlertDialog("No ICCIDs to transfer");
                    return;
                }
            }
        });

        btn_id_sellto_trader_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scannedItems.size() > 0) {
                    simSellToTraderDialog();
                }
                else {
                    showAlertDialog("No ICCIDs to sell");
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogForSimScan.dismiss();
                scannerView.releaseResources();
                scannerView = null;
            }
        });

        ViewGroup contentFrame = dialogForSimScan.findViewById(R.id.scanner_frame);

        ScannerView scannerViewQr = dialogForSimScan.findViewById(R.id.scanner_view_qr);

        // The scanner is bound to the view in this dialog's layout. The field lets onPause,
        // onResume and the dismiss listener reach it.
        scannerView = new GpCodeScanner(getActivity(), scannerViewQr);

        scannerView.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {

                // The decode callback may arrive off the main thread, so the handlers, which touch
                // views and scannedItems, run on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (simDialogType.equals("scan_sims")) {
                            handleScanSims(result.toString());
                        } else if (simDialogType.equals("add_stock")) {
                            handleAddSimItem(result.toString());
                        }
                        // Waits 1000 ms before restarting the preview, so one card is not read
                        // many times. The null check covers the dialog being closed during the
                        // wait.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(scannerView != null) {
                                    scannerView.startPreview();
                                }
                            }
                        }, 1000);
                    }

                });


            }
        });


        // From API 19 the status bar is made translucent over the scanner. Older versions clear
        // the flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            dialogForSimScan.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            dialogForSimScan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        btn_id_view_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(scannedItems.size() == 0){
                  showAlertDialog("No records to display");
                    return;
                }
                dialogStockNetworkList();
            }
        });
        // Closes the scanner and sends the whole batch to the add endpoint, since simDialogType is
        // add_stock here. An empty batch gives an alert.
        btn_id_scanner_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scannedItems.size() > 0) {
                    dialogForSimScan.dismiss();
                    progressDialog.setMessage("Adding stock Please wait... ");
                    progressDialog.show();
                    handleSimStockApiRequest();
                    return;
                }
                else {
                    showAlertDialog("No ICCIDs to add");
                    return;
                }
            }
        });

        // A typed ICCID goes through the same handler as a scanned one. The field is then cleared,
        // the button hidden and the keyboard closed.
        btn_id_done_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String iccid = et_id_scan_item.getText().toString();
                if (simDialogType.equals("scan_sims")) {
                    handleScanSims(iccid);
                }
                else {
                    handleAddSimItem(iccid);
                }
                et_id_scan_item.setText("");

                btn_id_done_edit.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_id_scan_item.getWindowToken(), 0);
            }
        });
        et_id_scan_item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The done button appears only while the field holds text, so an empty ICCID
                // cannot be submitted.
                if (editable.toString().isEmpty()) {
                    btn_id_done_edit.setVisibility(View.GONE);
                } else {
                    btn_id_done_edit.setVisibility(View.VISIBLE);
                }
            }
        });
        et_id_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isScanTried[0]) {
                    et_id_scan_item.setFocusableInTouchMode(true);
                    et_id_scan_item.setFocusable(true);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Have you tried scanning first?")
                            .setCancelable(false)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isScanTried[0] = true;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_id_scan_item.setFocusableInTouchMode(true);
                                                et_id_scan_item.setFocusable(true);
                                            }
                                        });
                                    }
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                }
            }
        });

        // The preview is started after show(), once the scanner view is attached to the shown
        // window.
        dialogForSimScan.show();
        scannerView.startPreview();


    }
    /**
     * Rebuilds the batch list. Distinct network labels come in first-seen order, each with a
     * header and one row per ICCID. For example, (A,1), (B,2), (A,3) show A: 1, 3 then B: 2. Each
     * row's delete button removes its item from scannedItems, updates the count and rebuilds the
     * list.
     */
    private void buildNetworkList(LinearLayout listContainer) {
        ArrayList<String> networks = new ArrayList<>();
        ArrayList<View>containers = new ArrayList<>();
        ArrayList<LinearLayout> deleteButtons = new ArrayList<>();
        ArrayList<Integer> deleteButtonIndices = new ArrayList<>();
        for (int i = 0; i < scannedItems.size(); i++) {
            Log.d("TAG", "buildNetworkList: " + scannedItems.get(i).scannedIccid);
            boolean isAlreadyExist = false;
            for(int k =0;k < networks.size();k++){
                // TextUtils.equals treats two null labels as equal, so ICCIDs without a label are
                // grouped together.
                if(TextUtils.equals(networks.get(k), scannedItems.get(i).network)){
                    isAlreadyExist = true;
                }
            }
            if(!isAlreadyExist){
                networks.add(scannedItems.get(i).network);
            }
        }

        for (int i = 0;i <networks.size();i++){
            TextView tv_id_network = new TextView(getActivity());
            tv_id_network.setText(networks.get(i));
            tv_id_network.setTextSize(15.0f);
            tv_id_network.setTextColor(getResources().getColor(R.color.black));
            tv_id_network.setPadding(20,0,20,0);
            tv_id_network.setTypeface(headerTypeface);
            listContainer.addView(tv_id_network);
            for (int j=0;j < scannedItems.size();j++){
                if (TextUtils.equals(scannedItems.get(j).network, networks.get(i))){
                    View network_list_item = getLayoutInflater().inflate(R.layout.row_stock_module_network_list_item, listContainer, false);

                    // A row and its delete button get the same id, the running row count. In the
                    // example, A/1 gets 0, A/3 gets 1 and B/2 gets 2.
                    network_list_item.setId(containers.size());
                    containers.add(network_list_item);

                    LinearLayout ll_id_items_container = network_list_item.findViewById(R.id.ll_id_items_container);
                    TextView tv_id_scanned_item = network_list_item.findViewById(R.id.tv_id_scanned_item);
                    LinearLayout ll_id_clear_item = network_list_item.findViewById(R.id.ll_id_clear_item);

                    ll_id_clear_item.setId(deleteButtons.size());
                    deleteButtons.add(ll_id_clear_item);
                    // Maps display position to the index in scannedItems. In the example the
                    // mapping is 0→0, 1→2 and 2→1.
                    deleteButtonIndices.add(j);

                    tv_id_scanned_item.setText(scannedItems.get(j).scannedIccid);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listContainer.addView(network_list_item);
                        }
                    });

                }
            }

        }

        for (int h =0;h < deleteButtons.size(); h++){
            final int finalI = h;
            deleteButtons.get(h).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "onClick: index" + view.getId());
                    if(view.getId() == finalI) {
                        for (int l =0;l < containers.size(); l++) {
                            if (view.getId() == containers.get(l).getId()) {
                                listContainer.removeView(containers.get(l));
                                containers.remove(l);
                            }
                        }
                        // Cast to int so that List.remove(int) removes by index rather than
                        // looking up an Integer object.
                        scannedItems.remove((int) deleteButtonIndices.get(finalI));
                        Log.d("TAG", "onClick: " + scannedItems.size());
                        if(tv_id_scanned_items_count != null) {
                            tv_id_scanned_items_count.setText("Items: " + scannedItems.size());
                        }
                        // Rebuilds from scratch, because a removal shifts the later indices in
                        // scannedItems and the stored mappings no longer hold.
                        listContainer.removeAllViews();
                        buildNetworkList(listContainer);
                    }
                }
            });
        }
    }

    /**
     * Shows the batch grouped by network, with the actions that suit the mode: transfer and sell
     * for scan_sims, add for add_stock.
     */
    private void dialogStockNetworkList() {
        stockNetworkListDialog = new Dialog(getContext());
        stockNetworkListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stockNetworkListDialog.setCanceledOnTouchOutside(false);
        stockNetworkListDialog.setContentView(R.layout.dialog_stock_network_list);

        TextView close                                          = stockNetworkListDialog.findViewById(R.id.close);
        Button btn_id_stock_network_list_add_stock              = stockNetworkListDialog.findViewById(R.id.btn_id_stock_network_list_add_stock);
        Button btn_id_stock_network_list_transfer               = stockNetworkListDialog.findViewById(R.id.btn_id_stock_network_list_transfer);
        Button btn_id_stock_network_list_sell_to_trader         = stockNetworkListDialog.findViewById(R.id.btn_id_stock_network_list_sell_to_trader);
        LinearLayout list_container                             = stockNetworkListDialog.findViewById(R.id.list_container);
        TextView tv_id_success_message                          = stockNetworkListDialog.findViewById(R.id.tv_id_success_message);

        close.setTypeface(headerTypeface);
        btn_id_stock_network_list_add_stock.setTypeface(semiBoldTf);
        btn_id_stock_network_list_transfer.setTypeface(semiBoldTf);
        btn_id_stock_network_list_sell_to_trader.setTypeface(semiBoldTf);
        tv_id_success_message.setTypeface(semiBoldTf);

        if(simDialogType.equals("scan_sims")){
            btn_id_stock_network_list_add_stock.setVisibility(View.GONE);
            btn_id_stock_network_list_transfer.setVisibility(View.VISIBLE);
            btn_id_stock_network_list_sell_to_trader.setVisibility(View.VISIBLE);
        }
        else {
            btn_id_stock_network_list_add_stock.setVisibility(View.VISIBLE);
            btn_id_stock_network_list_transfer.setVisibility(View.GONE);
            btn_id_stock_network_list_sell_to_trader.setVisibility(View.GONE);
        }

        btn_id_stock_network_list_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scannedItems.size() > 0) {
                    dialogTransferSim();
                    return;
                }
                else {
                    showAlertDialog("No ICCIDs to transfer");
                    return;
                }

            }
        });
        btn_id_stock_network_list_sell_to_trader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scannedItems.size() > 0) {
                    simSellToTraderDialog();
                }
                else {
                    showAlertDialog("No ICCIDs to sell");
                }
            }
        });
        btn_id_stock_network_list_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(scannedItems.size() > 0) {
                    stockNetworkListDialog.dismiss();
                    progressDialog.setMessage("Adding stock Please wait... ");
                    progressDialog.show();
                    handleSimStockApiRequest();
                    return;
                }
                else {
                    showAlertDialog("No ICCIDs to add");
                    return;
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stockNetworkListDialog.dismiss();
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildNetworkList(list_container);
            }
        });

        stockNetworkListDialog.show();
    }

    /**
     * Picks the recipient for a SIM transfer. The quantity row is hidden because the batch defines
     * what moves, and submitting calls handleSimStockApiRequest, which in scan_sims mode posts to
     * the transfer endpoint with the chosen user id.
     */
    private void dialogTransferSim() {
        dialogTransferSim = new Dialog(getContext());
        dialogTransferSim.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransferSim.setCanceledOnTouchOutside(false);

        dialogTransferSim.setContentView(R.layout.dialog_stock_transfer);
        LinearLayout ll_id_transfer_qty                 = dialogTransferSim.findViewById(R.id.ll_id_transfer_qty);
        TextView tv_id_close                            = dialogTransferSim.findViewById(R.id.tv_id_close);
        TextView tv_id_transfer                         = dialogTransferSim.findViewById(R.id.tv_id_transfer);
        TextView tv_id_qty_header                       = dialogTransferSim.findViewById(R.id.tv_id_qty_header);

        tv_id_close.setTypeface(headerTypeface);
        tv_id_transfer.setTypeface(headerTypeface);
        tv_id_qty_header.setTypeface(headerTypeface);

        Spinner sp_id_transfer_to                       = dialogTransferSim.findViewById(R.id.sp_id_transfer_to);
        EditText et_id_transfer_qty                     = dialogTransferSim.findViewById(R.id.et_id_transfer_qty);

        et_id_transfer_qty.setTypeface(semiBoldTf);
        Button btn_id_transfer                          = dialogTransferSim.findViewById(R.id.btn_id_transfer);
        btn_id_transfer.setTypeface(headerTypeface);

        ll_id_transfer_qty.setVisibility(View.GONE);

        ClientUsersDB clientUsersDB = new ClientUsersDB(getActivity());
        ArrayList<ClientUsers> clientUsers = clientUsersDB.getAllUsers();
        ArrayList<ClientUsers> clientUsersFiltered = new ArrayList<>();

        // Removes the current user, so stock cannot be transferred to oneself.
        for (int i=0;i<clientUsers.size();i++){

            if (user_id != clientUsers.get(i).getUser_id()) {

                clientUsersFiltered.add(clientUsers.get(i));

            }
        }

        ArrayAdapter<ClientUsers> adapter = new ArrayAdapter<>(getContext(),R.layout.layout_spinner_item_black, clientUsersFiltered);
        sp_id_transfer_to.setAdapter(adapter);

        sp_id_transfer_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ClientUsers item = (ClientUsers) parent.getSelectedItem();
                selected_user_id_string = String.valueOf(item.getUser_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_id_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkHandler.isNetworkToggleOff(getActivity())) {
                    showAlertDialog("You are in offline mode. Please go to online mode for this operation.");
                    return;
                }

                dialogTransferSim.dismiss();
                progressDialog.setMessage("Transferring stock, Please wait");
                progressDialog.show();
                handleSimStockApiRequest();
            }
        });
        tv_id_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTransferSim.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = dialogTransferSim.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95*deviceWidth);

        dialogTransferSim.show();
    }

    /**
     * Collects a receiver name and a signature for selling the SIM batch. Quantity, reference and
     * price rows are hidden because each SIM is one unit. Submit needs a location and the network,
     * then calls sellToTraderSimStock.
     */
    private void simSellToTraderDialog() {

        simSellToTraderDialog = new Dialog(getContext());
        simSellToTraderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        simSellToTraderDialog.setCanceledOnTouchOutside(false);

        simSellToTraderDialog.setContentView(R.layout.signature_stock_module);

        LinearLayout signatureContainer = simSellToTraderDialog.findViewById(R.id.linearLayout);

        LinearLayout ll_id_qty_to_sell = simSellToTraderDialog.findViewById(R.id.ll_id_qty_to_sell);
        LinearLayout ll_id_reference = simSellToTraderDialog.findViewById(R.id.ll_id_reference);
        LinearLayout ll_id_cons_price = simSellToTraderDialog.findViewById(R.id.ll_id_cons_price);

        // The signature pad is created in code and added to the layout's container below.
        SignatureView signatureView  = new SignatureView(getActivity(), null);

        Button btn_id_clear_sign  = simSellToTraderDialog.findViewById(R.id.btn_id_clear_sign);
        final Button btn_id_submit   = simSellToTraderDialog.findViewById(R.id.btn_id_submit);

        btn_id_submit.setEnabled(true);

        final LinearLayout ll_id_sign_reference = simSellToTraderDialog.findViewById(R.id.ll_id_sign_reference);
        final EditText et_id_sign_received_by     = simSellToTraderDialog.findViewById(R.id.et_id_sign_received_by);

        final EditText et_id_sign_reference_num     = simSellToTraderDialog.findViewById(R.id.et_id_sign_reference_num);
        EditText et_id_qty_to_sell     = simSellToTraderDialog.findViewById(R.id.et_id_qty_to_sell);
        EditText et_id_reference     = simSellToTraderDialog.findViewById(R.id.et_id_reference);
        EditText et_id_cons_price     = simSellToTraderDialog.findViewById(R.id.et_id_cons_price);

        TextView tv_id_close                        = simSellToTraderDialog.findViewById(R.id.tv_id_close);
        TextView tv_id_received_by                          = simSellToTraderDialog.findViewById(R.id.tv_id_received_by);
        TextView tv_id_reference_num                  = simSellToTraderDialog.findViewById(R.id.tv_id_reference_num);
        TextView tv_id_sign_hint                    = simSellToTraderDialog.findViewById(R.id.tv_id_sign_hint);
        TextView tv_id_qty_header                       = simSellToTraderDialog.findViewById(R.id.tv_id_qty_header);
        TextView tv_id_reference_header                       = simSellToTraderDialog.findViewById(R.id.tv_id_reference_header);
        TextView tv_id_cons_price_header                       = simSellToTraderDialog.findViewById(R.id.tv_id_cons_price_header);

        TextView tv_id_r_symbol                       = simSellToTraderDialog.findViewById(R.id.tv_id_r_symbol);

        et_id_sign_received_by.setTypeface(semiBoldTf);
        et_id_sign_reference_num.setTypeface(semiBoldTf);
        et_id_qty_to_sell.setTypeface(semiBoldTf);
        et_id_reference.setTypeface(semiBoldTf);
        et_id_cons_price.setTypeface(semiBoldTf);
        tv_id_r_symbol.setTypeface(semiBoldTf);
        tv_id_sign_hint.setTypeface(semiBoldTf);


        tv_id_close.setTypeface(headerTypeface);
        tv_id_received_by.setTypeface(headerTypeface);
        tv_id_reference_num.setTypeface(headerTypeface);
        tv_id_qty_header.setTypeface(headerTypeface);
        tv_id_reference_header.setTypeface(headerTypeface);
        tv_id_cons_price_header.setTypeface(headerTypeface);



        ll_id_sign_reference.setVisibility(View.GONE);
        ll_id_qty_to_sell.setVisibility(View.GONE);
        ll_id_reference.setVisibility(View.GONE);
        ll_id_cons_price.setVisibility(View.GONE);

        // Dynamically generating Canvas
        signatureView.setBackgroundColor(Color.WHITE);

        signatureContainer.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btn_id_clear_sign.setTypeface(semiBoldTf);
        btn_id_submit.setTypeface(semiBoldTf);

        btn_id_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no check-in and no picked location, submit opens the location picker
                // instead. The user then presses submit again.
                if ((!isLocationSelected) && (check_in_time.equals("0000-00-00 00:00:00") || check_in_time.isEmpty())) {
                    locationsSearchDialog();
                } else {
                    try{
                        // Saves the drawn signature as a blob string. If saving throws,
                        // signature_image keeps its previous value.
                        signatureContainer.setDrawingCacheEnabled(true);
                        SignatureData signatureData = signatureView.save(signatureContainer);
                        signature_image = signatureData.getmImageBlob();
                    }
                    catch (Exception e){}

                    received_by_string = et_id_sign_received_by.getText().toString();

                    // Online sends the batch at once. Offline only shows a message, and OK also
                    // closes the sell dialog.
                    if (NetworkHandler.isNetworkToggleOn(getContext())) {
                        simSellToTraderDialog.dismiss();
                        progressDialog.setMessage("Selling sim(s) to Trader, Please wait...");
                        progressDialog.show();
                        sellToTraderSimStock();

                    }
                    else  {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage("You are in offline mode")
                                .setCancelable(false)

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        simSellToTraderDialog.dismiss();
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    }
                }

            }
        });

        btn_id_clear_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    signatureView.clear();
                    // Clearing the pad also disables submit.
                    btn_id_submit.setEnabled(false);

                }
                catch (Exception e){

                }
            }
        });
        tv_id_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simSellToTraderDialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = simSellToTraderDialog.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95*deviceWidth);

        simSellToTraderDialog.show();
    }

    /**
     * Accepts an ICCID only if a stored Sim row, shown or filtered out, has that serial number and
     * the ICCID is not already in the batch. Either failure shows "ICCID not found in stock". The
     * matching row's description becomes the network label.
     */
    private void handleScanSims(String iccid) {
        ArrayList<StockControlModule> simItems = new ArrayList<>();

        // Searches every stored row, whatever filter the list shows.
        ArrayList<StockControlModule> storedItems = stockModuleItemsDb.getAllStockModuleItems();
        for(int j =0;j<storedItems.size();j++){
            if(storedItems.get(j).getType().equals("Sim")){
                simItems.add(storedItems.get(j));
            }
        }
        boolean isFound = false;
        int foundIndex = -1;
        for(int k =0; k < simItems.size();k++){
            if(simItems.get(k).getSerial_number().equals(iccid)){
                isFound = true;
                foundIndex = k;
            }
        }
        boolean isAlreadyScanned = false;
        for(int m =0;m<scannedItems.size();m++){
            if(scannedItems.get(m).scannedIccid.equals(iccid)){
                isAlreadyScanned = true;
            }
        }
        if(isFound && !isAlreadyScanned) {
            scannedItems.add(new NetworkItem(simItems.get(foundIndex).getDescription(), simItems.get(foundIndex).getSerial_number()));
        }
        else  {
            showAlertDialog("ICCID not found in stock");
        }
        if(tv_id_scanned_items_count != null) {
            tv_id_scanned_items_count.setText("Items: " + scannedItems.size());
        }
    }

    /**
     * Accepts an ICCID only if no stored Sim row, shown or filtered out, has it. One already in the
     * batch is ignored without a message. The label is the description currently selected in the
     * add-stock dialog.
     */
    private void handleAddSimItem(String iccid) {
        ArrayList<StockControlModule> simItems = new ArrayList<>();

        ArrayList<StockControlModule> storedItems = stockModuleItemsDb.getAllStockModuleItems();
        for(int i =0;i<storedItems.size();i++){
            if(storedItems.get(i).getType().equals("Sim")){
                simItems.add(storedItems.get(i));
            }
        }
        boolean isFound = false;

        for(int l =0; l < simItems.size();l++){
            if(simItems.get(l).getSerial_number().equals(iccid)){
                isFound = true;
            }
        }

        if(!isFound) {
            boolean isAlreadyScanned = false;
            for(int n =0;n < scannedItems.size();n ++){
                if(scannedItems.get(n).scannedIccid.equals(iccid)){
                    isAlreadyScanned = true;
                }
            }
            if(!isAlreadyScanned) {
                scannedItems.add(new NetworkItem(selectedSubItem, iccid));
            }
        }
        else  {
            showAlertDialog("ICCID already exists in stock");
            return;
        }
        if(tv_id_scanned_items_count != null){
            tv_id_scanned_items_count.setText("Items: " + scannedItems.size());
        }


    }


    /**
     * Routes decoded text like the in-dialog callback: scan_sims checks the ICCID against stock,
     * add_stock adds a new one.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.d("handleResult", "handleResult: " + rawResult.toString());

        if (simDialogType.equals("scan_sims")) {
            handleScanSims(rawResult.toString());
        }
        else if (simDialogType.equals("add_stock")) {
            handleAddSimItem(rawResult.toString());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }


    /**
     * Sell form for one stock item. Device hides quantity, reference and price, while other types
     * show them with a currency symbol that appears once a price is typed. Submit checks quantity,
     * then location, then network, and then runs SellToTrader or offers offline storage.
     */
    private void dialogWithSignature(boolean sell_to_trade, StockControlModule item) {

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.signature_stock_module);

        LinearLayout signatureContainer = dialog.findViewById(R.id.linearLayout);

        LinearLayout ll_id_qty_to_sell = dialog.findViewById(R.id.ll_id_qty_to_sell);
        LinearLayout ll_id_reference = dialog.findViewById(R.id.ll_id_reference);
        LinearLayout ll_id_cons_price = dialog.findViewById(R.id.ll_id_cons_price);

        SignatureView signatureView  = new SignatureView(getActivity(), null);

        Button btn_id_clear_sign  = dialog.findViewById(R.id.btn_id_clear_sign);
        final Button btn_id_submit   = dialog.findViewById(R.id.btn_id_submit);

        btn_id_submit.setEnabled(true);

        final LinearLayout ll_id_sign_reference = dialog.findViewById(R.id.ll_id_sign_reference);
        final EditText et_id_sign_received_by     = dialog.findViewById(R.id.et_id_sign_received_by);

        final EditText et_id_sign_reference_num     = dialog.findViewById(R.id.et_id_sign_reference_num);
        final EditText et_id_qty_to_sell     = dialog.findViewById(R.id.et_id_qty_to_sell);
        final EditText et_id_reference     = dialog.findViewById(R.id.et_id_reference);
        final EditText et_id_cons_price     = dialog.findViewById(R.id.et_id_cons_price);

        TextView tv_id_close                        = dialog.findViewById(R.id.tv_id_close);
        TextView tv_id_received_by                          = dialog.findViewById(R.id.tv_id_received_by);
        TextView tv_id_reference_num                  = dialog.findViewById(R.id.tv_id_reference_num);
        TextView tv_id_sign_hint                    = dialog.findViewById(R.id.tv_id_sign_hint);
        TextView tv_id_qty_header                       = dialog.findViewById(R.id.tv_id_qty_header);
        TextView tv_id_reference_header                       = dialog.findViewById(R.id.tv_id_reference_header);
        TextView tv_id_cons_price_header                       = dialog.findViewById(R.id.tv_id_cons_price_header);

        final TextView tv_id_r_symbol                       = dialog.findViewById(R.id.tv_id_r_symbol);

        et_id_sign_received_by.setTypeface(semiBoldTf);
        et_id_sign_reference_num.setTypeface(semiBoldTf);
        et_id_qty_to_sell.setTypeface(semiBoldTf);
        et_id_reference.setTypeface(semiBoldTf);
        et_id_cons_price.setTypeface(semiBoldTf);
        tv_id_r_symbol.setTypeface(semiBoldTf);
        tv_id_sign_hint.setTypeface(semiBoldTf);


        tv_id_close.setTypeface(headerTypeface);
        tv_id_received_by.setTypeface(headerTypeface);
        tv_id_reference_num.setTypeface(headerTypeface);
        tv_id_qty_header.setTypeface(headerTypeface);
        tv_id_reference_header.setTypeface(headerTypeface);
        tv_id_cons_price_header.setTypeface(headerTypeface);


        boolean isConsumable = false;

        if(sell_to_trade) {

            ll_id_sign_reference.setVisibility(View.GONE);


        }
        else {
            ll_id_sign_reference.setVisibility(View.GONE);


        }

        // Device sells the whole item, so only the receiver and signature are collected.
        if(item.getType().equals("Device")){


            ll_id_qty_to_sell.setVisibility(View.GONE);
            ll_id_reference.setVisibility(View.GONE);
            ll_id_cons_price.setVisibility(View.GONE);
            isConsumable = false;

        }
        else {


            ll_id_qty_to_sell.setVisibility(View.VISIBLE);
            ll_id_reference.setVisibility(View.VISIBLE);
            ll_id_cons_price.setVisibility(View.VISIBLE);

            final boolean[] isEditing = {false};

            et_id_cons_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    isEditing[0] = false;
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    isEditing[0] = true;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The currency symbol next to the price shows only while the price is not
                    // empty.
                    if (!editable.toString().isEmpty()){
                        tv_id_r_symbol.setVisibility(View.VISIBLE);
                    }
                    else {
                        tv_id_r_symbol.setVisibility(View.GONE);
                    }
                }
            });

            isConsumable = true;
        }
        // Dynamically generating Canvas
        signatureView.setBackgroundColor(Color.WHITE);

        signatureContainer.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btn_id_clear_sign.setTypeface(semiBoldTf);
        btn_id_submit.setTypeface(semiBoldTf);

        final boolean finalIsConsumable = isConsumable;
        btn_id_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty quantity is read as "0" so that the comparison below can parse it.
                String qtyToSell = et_id_qty_to_sell.getText().toString().isEmpty() ? "0" : et_id_qty_to_sell.getText().toString();

                // For consumables, the quantity sold cannot exceed the quantity held. For example,
                // holding "5" and entering 7 shows an alert and keeps the dialog open.
                if(sell_to_trade && finalIsConsumable && (Integer.parseInt(qtyToSell) > Integer.parseInt(item.getQuantity()))){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage("You have only "+ item.getQuantity() +" Items. Please enter valid quantity")
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    return;
                }

                // Same location rule as the SIM sell form: no check-in and no picked location
                // opens the picker first.
                if ((!isLocationSelected) && (check_in_time.equals("0000-00-00 00:00:00") || check_in_time.isEmpty())) {
                    locationsSearchDialog();
                } else {
                    try{
                        signatureContainer.setDrawingCacheEnabled(true);
                        SignatureData signatureData = signatureView.save(signatureContainer);
                        signature_image = signatureData.getmImageBlob();
                    }
                    catch (Exception e){

                    }

                    // Copies the form into the shared fields read by SellToTrader or by
                    // storeInOffline.
                    stock_quantity = et_id_qty_to_sell.getText().toString();
                    received_by_string = et_id_sign_received_by.getText().toString();
                    sell_reference = et_id_reference.getText().toString();
                    sell_to_trader_price = et_id_cons_price.getText().toString();

                    // Offline, OK stores the sale in the offline table as "sell_to_trader" with an
                    // empty Tap2Pay value.
                    if (NetworkHandler.isNetworkToggleOn(getContext())) {
                        dialog.dismiss();
                        progressDialog.setMessage("Selling to Trader, Please wait...");
                        progressDialog.show();
                        new SellToTrader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else  {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage("You are in offline mode. Do you want to store in Sync?")
                                .setCancelable(false)

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        dialogInterface.dismiss();
                                        dialog.dismiss();
                                        storeInOffline("sell_to_trader", "");
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    }
                }

            }
        });

        btn_id_clear_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    signatureView.clear();
                    btn_id_submit.setEnabled(false);

                }
                catch (Exception e){

                }



            }
        });
        tv_id_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95*deviceWidth);

        dialog.show();
    }

    /**
     * Read-only detail view of one non-Sim item, with sell, transfer and, for Device, swop
     * actions. It copies the item into the shared fields first, so that the later sell, swop or
     * offline record refers to this item.
     */
    private void showStockItem(final StockControlModule item) {

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_show_stockonhand_item);
        LinearLayout ll_id_details_container = dialog.findViewById(R.id.ll_id_details_container);
        LinearLayout ll_id_swop_stock = dialog.findViewById(R.id.ll_id_swop_stock);

        Spinner sp_id_stock_product_type = dialog.findViewById(R.id.sp_id_stock_item_product_type);
        Spinner sp_id_stock_description = dialog.findViewById(R.id.sp_id_stock_item_description);
        EditText et_id_stock_details = dialog.findViewById(R.id.et_id_stock_details);

        LinearLayout ll_id_stock_qty                = dialog.findViewById(R.id.ll_id_stock_item_qty);
        ll_id_stock_qty.setVisibility(View.GONE);

        LinearLayout ll_id_stock_serial_number      = dialog.findViewById(R.id.ll_id_stock_item_serial_number);
        ll_id_stock_serial_number.setVisibility(View.GONE);

        EditText et_id_stock_serial_num             = dialog.findViewById(R.id.et_id_stock_item_serial_num);
        EditText et_id_stock_qty                    = dialog.findViewById(R.id.et_id_stock_item_qty);

        et_id_stock_serial_num.setTypeface(semiBoldTf);
        et_id_stock_qty.setTypeface(semiBoldTf);
        et_id_stock_details.setTypeface(semiBoldTf);

        et_id_stock_details.setText(item.getDetails());
        et_id_stock_serial_num.setText(item.getSerial_number());
        et_id_stock_qty.setText(item.getQuantity());

        // With the client setting "1", the serial field cannot be focused, and tapping it explains
        // why.
        if (disable_imei_serial_input.equals("1")) {
            et_id_stock_serial_num.setFocusable(false);
            et_id_stock_serial_num.setClickable(true);
            et_id_stock_serial_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialog("Manual typing not permitted");
                }
            });
        }
        else {
            et_id_stock_serial_num.setFocusable(true);
        }

        // Also records the original description, which the Tap2Pay rule compares with the swop
        // choice.
        stock_type_String               = item.getType();
        stock_description_string        = item.getDescription();
        stock_details_string            = item.getDetails();
        stock_scan_code_string          = item.getScan_code();
        stock_serial_num_string         = item.getSerial_number();
        stock_quantity                  = item.getQuantity();
        stock_control_id                = item.getStock_control_id();
        stock_description_string_for_compare = item.getDescription();

        TextView close                              = dialog.findViewById(R.id.close);
        close.setTypeface(headerTypeface);
        ImageView iv_id_back_button             = dialog.findViewById(R.id.iv_id_back_button);
        Button btn_id_sellto_trader                 = dialog.findViewById(R.id.btn_id_sellto_trader);
        Button btn_id_swopat_trader                 = dialog.findViewById(R.id.btn_id_swopat_trader);
        Button btn_id_stock_transfer                 = dialog.findViewById(R.id.btn_id_stock_transfer);

        btn_id_sellto_trader.setTypeface(semiBoldTf);
        btn_id_swopat_trader.setTypeface(semiBoldTf);
        btn_id_stock_transfer.setTypeface(semiBoldTf);

        ArrayList<String> productTypes = new ArrayList<>();

        productTypes.add("Device");
        productTypes.add("Consumables");
        productTypes.add("Sim");
        ArrayAdapter<String> stockProductTypes = new ArrayAdapter(getContext(),R.layout.layout_spinner_item_black,productTypes);
        stockProductTypes.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_stock_product_type.setAdapter(stockProductTypes);

        // Device selects type position 0 and offers swop. Every other type shown here selects
        // position 1, since Sim rows never open this dialog.
        if(item.getType().equalsIgnoreCase("Device")){


            btn_id_swopat_trader.setVisibility(View.VISIBLE);
            sp_id_stock_product_type.setSelection(0);
            et_id_stock_qty.setVisibility(View.GONE);
            et_id_stock_serial_num.setVisibility(View.VISIBLE);


        }
        else {
            btn_id_swopat_trader.setVisibility(View.GONE);

            sp_id_stock_product_type.setSelection(1);
            et_id_stock_qty.setVisibility(View.VISIBLE);
            et_id_stock_serial_num.setVisibility(View.VISIBLE);
        }


        // The spinners are for display only. The listener still switches between the serial row
        // for position 0 and the quantity row otherwise.
        sp_id_stock_product_type.setEnabled(false);

        sp_id_stock_product_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0){
                    ll_id_stock_qty.setVisibility(View.GONE);
                    ll_id_stock_serial_number.setVisibility(View.VISIBLE);
                }
                else {
                    ll_id_stock_qty.setVisibility(View.VISIBLE);
                    ll_id_stock_serial_number.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The description spinner holds just this item's description.
        ArrayList<String> products = new ArrayList<>();
        products.add(item.getDescription());

        ArrayAdapter<String> stockProduct = new ArrayAdapter<>(getContext(),R.layout.layout_spinner_item_black,products);
        stockProduct.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_stock_description.setAdapter(stockProduct);

        sp_id_stock_description.setEnabled(false);

        sp_id_stock_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        iv_id_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_id_details_container.setVisibility(View.VISIBLE);
                ll_id_swop_stock.setVisibility(View.GONE);
                iv_id_back_button.setVisibility(View.GONE);
            }
        });

        // In the swop view, close goes back to the details. It closes the dialog only from the
        // details view.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ll_id_details_container.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                }
                else {
                    ll_id_details_container.setVisibility(View.VISIBLE);
                    ll_id_swop_stock.setVisibility(View.GONE);
                    iv_id_back_button.setVisibility(View.GONE);
                }
            }
        });

        btn_id_sellto_trader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the quantity from the field before the sell form opens, although the sell
                // form replaces it with its own quantity on submit.
                stock_quantity                  = et_id_stock_qty.getText().toString();
                dialog.dismiss();
                dialogWithSignature(true,item);
            }
        });

        btn_id_swopat_trader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_id_details_container.setVisibility(View.GONE);
                ll_id_swop_stock.setVisibility(View.VISIBLE);
                iv_id_back_button.setVisibility(View.VISIBLE);
            }
        });

        btn_id_stock_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogTransfer(item);
            }
        });

        // The swop section lives in the same layout, so it is wired now and shown when the swop
        // button is pressed.
        dialogSwopAtTrader(dialog);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95*deviceWidth);

        dialog.show();
    }

    /**
     * Wires the swop section of the detail dialog. The replacement product comes from the type
     * spinner via product tags, the reason from the local reasons table and an optional photo from
     * the camera. Submit needs a location, then runs SwopAtTrader online or offers offline storage
     * with the Tap2Pay value.
     */
    private void dialogSwopAtTrader(Dialog dialog) {

        TextView tv_id_swop_text                            = dialog.findViewById(R.id.tv_id_swop_text);
        tv_id_swop_text.setTypeface(headerTypeface);

        final Spinner sp_id_swop_stock_faulty_type                   = dialog.findViewById(R.id.sp_id_swop_stock_faulty_type);
        sp_id_swop_stock_product_type        = dialog.findViewById(R.id.sp_id_swop_stock_product_type);
        sp_id_swop_stock_description         = dialog.findViewById(R.id.sp_id_swop_stock_description);
        et_id_swop_stock_details             = dialog.findViewById(R.id.et_id_swop_stock_details);

        LinearLayout ll_id_swop_photo               = dialog.findViewById(R.id.ll_id_swop_photo);

        et_id_swop_barcode                         = dialog.findViewById(R.id.et_id_swop_barcode);
        // Not typed into. The selected product's SKU fills it.
        et_id_swop_barcode.setEnabled(false);

        et_id_swop_stock_serial_num                      = dialog.findViewById(R.id.et_id_swop_stock_serial_num);
        et_id_swop_stock_serial_num.setTypeface(semiBoldTf);
        et_id_swop_barcode.setTypeface(semiBoldTf);

        if (disable_imei_serial_input.equals("1")) {
            et_id_swop_stock_serial_num.setFocusable(false);
            et_id_swop_stock_serial_num.setClickable(true);
            et_id_swop_stock_serial_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialog("Manual typing not permitted, please scan serial number");
                }
            });
        }
        else {
            et_id_swop_stock_serial_num.setFocusable(true);
        }


        Button btn_id_stock_scan_barcode            = dialog.findViewById(R.id.btn_id_stock_scan_barcode);
        Button btn_id_swop_stock                     = dialog.findViewById(R.id.btn_id_swop_stock);

        btn_id_stock_scan_barcode.setTypeface(semiBoldTf);
        btn_id_swop_stock.setTypeface(semiBoldTf);

        btn_id_stock_scan_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks returned barcodes as belonging to the swop form, so onResume writes them
                // into its serial field.
                isStockScanSelected = false;
                isAddStockSelected = false;
                isSwopTradeSelected = true;

                Intent i = new Intent(getActivity(), ScanBarCodeActivityForStockModule.class);
                i.putExtra(Constants.BARCODE_CALL_FROM, "stock_product_item");
                startActivity(i);
            }
        });

        btn_id_swop_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((!isLocationSelected) && (check_in_time.equals("0000-00-00 00:00:00") || check_in_time.isEmpty())) {
                    locationsSearchDialog();
                } else {
                    // Copies the swop form into the shared fields, replacing the values copied
                    // from the item except stock_control_id and the original description.
                    stock_type_String = sp_id_swop_stock_product_type.getSelectedItem().toString();
                    stock_description_string = sp_id_swop_stock_description.getSelectedItem() != null ? sp_id_swop_stock_description.getSelectedItem().toString() : "";
                    stock_details_string = et_id_swop_stock_details.getText().toString();
                    stock_scan_code_string = et_id_swop_barcode.getText().toString();
                    stock_serial_num_string = et_id_swop_stock_serial_num.getText().toString();
                    swop_at_reason = sp_id_swop_stock_faulty_type.getSelectedItem().toString();
                    if (NetworkHandler.isNetworkToggleOn(getContext())) {
                        dialog.dismiss();
                        progressDialog.setMessage("Swop at Stock is Submitting, Please wait...");
                        progressDialog.show();
                        new SwopAtTrader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else  {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage("You are in offline mode. Do you want to store in Sync?")
                                .setCancelable(false)

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog1, int id) {
                                        dialog1.dismiss();
                                        // The Tap2Pay value as on the online path: a new Tap2Pay
                                        // over a non-Tap2Pay gives "Tap2Pay removed", either
                                        // description being Tap2Pay otherwise gives "Yes", and
                                        // neither gives "No". The comparison ignores case. For
                                        // example, old "Tap2Pay" and new "Terminal" give "Yes".
                                        String tapToPay = "";
                                        if (stock_description_string.equalsIgnoreCase("Tap2Pay") && !stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                                            tapToPay = "Tap2Pay removed";
                                        }
                                        else if (stock_description_string.equalsIgnoreCase("Tap2Pay") && stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                                            tapToPay = "Yes";
                                        }
                                        else if (!stock_description_string.equalsIgnoreCase("Tap2Pay") && stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                                            tapToPay = "Yes";
                                        }
                                        else if (!stock_description_string.equalsIgnoreCase("Tap2Pay") && !stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                                            tapToPay = "No";
                                        }
                                        // Closes the detail dialog too before storeInOffline
                                        // switches activity.
                                        dialog.dismiss();
                                        storeInOffline("swop_at_trader", tapToPay);
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
                    }

                }
            }
        });

        descriptionsForSwop = new ArrayList<>(stockModProducts);

        descriptionAdapterForSwop = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item_black, descriptionsForSwop);
        descriptionAdapterForSwop.setDropDownViewResource(R.layout.layout_spinner_item_black);
        sp_id_swop_stock_description.setAdapter(descriptionAdapterForSwop);
        sp_id_swop_stock_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking a product fills its details and puts its SKU into the barcode field,
                // with the cursor at the end of each.
                Product product = (Product) parent.getSelectedItem();
                et_id_swop_stock_details.setText(product.getProduct_details());
                et_id_swop_stock_details.setSelection((et_id_swop_stock_details.getText().toString()).length());
                et_id_swop_barcode.setText(product.getProduct_sku_code());
                et_id_swop_barcode.setSelection((et_id_swop_barcode.getText().toString()).length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayList<String> productTypes = new ArrayList<>();

        productTypes.add("Device");
        productTypes.add("Consumables");
        productTypes.add("Sim");
        ArrayAdapter<String> stockProductTypes = new ArrayAdapter(getContext(),R.layout.layout_spinner_item_black,productTypes);
        sp_id_swop_stock_product_type.setAdapter(stockProductTypes);
        // Disabled and never set by code, so it stays on its first entry, Device. Only
        // Device-tagged products are offered for the swop.
        sp_id_swop_stock_product_type.setEnabled(false);

        sp_id_swop_stock_product_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                descriptionsForSwop.clear();

                for (int i=0;i<stockModProducts.size();i++){

                    // Matches the product tag against the type text, unlike the add form, which
                    // matches the product type.
                    if (stockModProducts.get(i).getProduct_tag().equals(parent.getSelectedItem().toString())){
                        descriptionsForSwop.add(stockModProducts.get(i));
                    }
                }

                descriptionAdapterForSwop.notifyDataSetChanged();
                if (!descriptionsForSwop.isEmpty()) {
                    sp_id_swop_stock_description.setSelection(0);

                    et_id_swop_stock_details.setText(descriptionsForSwop.get(0).getProduct_details());
                    et_id_swop_stock_details.setSelection((et_id_swop_stock_details.getText().toString()).length());

                    et_id_swop_barcode.setText(descriptionsForSwop.get(0).getProduct_sku_code());
                }

                // After a scan, selects the product whose SKU equals the scanned barcode and fills
                // its details and barcode.
                if (isSwopSelectionDone){

                    for (int i =0;i<descriptionsForSwop.size();i++){

                        if (barCode.equals(descriptionsForSwop.get(i).getProduct_sku_code())){
                            sp_id_swop_stock_description.setSelection(i);
                            et_id_swop_stock_details.setText(descriptionsForSwop.get(i).getProduct_details());
                            et_id_swop_stock_details.setSelection((et_id_swop_stock_details.getText().toString()).length());
                            et_id_swop_barcode.setText(barCode);
                        }
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Swop reasons come from the local reasons table. The spinner shows each reason object's
        // toString.
        StockModuleReasonsDB stockModuleReasonsDB = new StockModuleReasonsDB(getActivity());
        ArrayList<StockModuleReasons> reasons = stockModuleReasonsDB.getAllStockModuleReasons();

        ArrayAdapter<StockModuleReasons> stockModuleReasonsArrayAdapter = new ArrayAdapter<>(getContext(),R.layout.layout_spinner_item_black,reasons);
        sp_id_swop_stock_faulty_type.setAdapter(stockModuleReasonsArrayAdapter);
        sp_id_swop_stock_faulty_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                StockModuleReasons item = (StockModuleReasons) parent.getSelectedItem();
                swop_at_reason = item.getReason();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ll_id_swop_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();

            }
        });

    }

    /**
     * Moves one item to another user. The quantity row shows for non-Device items. Submit needs
     * the network and sends the item id, the chosen user and the typed quantity through
     * TransferStock.
     */
    private void dialogTransfer(final StockControlModule item) {

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_stock_transfer);
        LinearLayout ll_id_transfer_qty                 = dialog.findViewById(R.id.ll_id_transfer_qty);
        TextView tv_id_close                            = dialog.findViewById(R.id.tv_id_close);
        TextView tv_id_transfer                         = dialog.findViewById(R.id.tv_id_transfer);
        TextView tv_id_qty_header                       = dialog.findViewById(R.id.tv_id_qty_header);

        tv_id_close.setTypeface(headerTypeface);
        tv_id_transfer.setTypeface(headerTypeface);
        tv_id_qty_header.setTypeface(headerTypeface);

        Spinner sp_id_transfer_to                       = dialog.findViewById(R.id.sp_id_transfer_to);
        EditText et_id_transfer_qty                     = dialog.findViewById(R.id.et_id_transfer_qty);
        et_id_transfer_qty.setTypeface(semiBoldTf);

        Button btn_id_transfer                          = dialog.findViewById(R.id.btn_id_transfer);
        btn_id_transfer.setTypeface(headerTypeface);

        if(item.getType().equals("Device")){
            ll_id_transfer_qty.setVisibility(View.GONE);
        }
        else {
            ll_id_transfer_qty.setVisibility(View.VISIBLE);
        }

        ClientUsersDB clientUsersDB = new ClientUsersDB(getActivity());
        ArrayList<ClientUsers> clientUsers = clientUsersDB.getAllUsers();
        ArrayList<ClientUsers> clientUsersFiltered = new ArrayList<>();

        for (int i=0;i<clientUsers.size();i++){

            if (user_id != clientUsers.get(i).getUser_id()) {

                clientUsersFiltered.add(clientUsers.get(i));

            }
        }

        ArrayAdapter<ClientUsers> adapter = new ArrayAdapter<>(getContext(),R.layout.layout_spinner_item_black, clientUsersFiltered);
        sp_id_transfer_to.setAdapter(adapter);

        sp_id_transfer_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ClientUsers item = (ClientUsers) parent.getSelectedItem();
                selected_user_id_string = String.valueOf(item.getUser_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_id_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkHandler.isNetworkToggleOff(getActivity())) {
                    showAlertDialog("You are in offline mode. Please go to online mode for this operation.");
                    return;
                }

                // Re-reads the id from the item passed in, in case another dialog changed the
                // shared field meanwhile.
                stock_control_id        = item.getStock_control_id();
                stock_quantity = et_id_transfer_qty.getText().toString();
                dialog.dismiss();
                progressDialog.setMessage("Transferring stock, Please wait");
                progressDialog.show();
                new TransferStock().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        tv_id_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        DisplayMetrics displayMetrics = CommonFunctions.getDeviceMetrics(getContext());

        int deviceWidth = displayMetrics.widthPixels;

        layoutParams.width = (int)(0.95 * deviceWidth);

        dialog.show();
    }

    /**
     * Online, this clears the list and posts user_id. On success it inserts rows not yet stored
     * whose delete_status is "0", prunes local rows the server no longer returns, then redraws
     * from the local database. Offline, it clears the list and redraws from the local database.
     * Either way the list always comes from the database.
     */
    public void getStockItemsList() {

        if (NetworkHandler.isNetworkToggleOff(getContext())) {
            stockControlModules.clear();
            showStockListView();
            return;
        }

        progressDialog.setMessage("Getting Stock, please wait..");
        progressDialog.show();

        // Cleared before the request because showStockListView appends to it. Without this, each
        // refresh would double the list.
        stockControlModules.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.Kget_stock_module, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println(response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getString("status").equals("success")){

                        ArrayList<StockControlModule> stockControlModulesItems = new ArrayList<>();

                        JSONArray stockControlModules = jsonObject.getJSONArray("Stock");

                        for(int i=0; i<stockControlModules.length(); i++){

                            JSONObject stockControlModule = stockControlModules.getJSONObject(i);

                            StockControlModule stockControlModuleItem = new StockControlModule();

                            stockControlModuleItem.setStock_control_id(stockControlModule.getString("stock_control_id"));
                            stockControlModuleItem.setClient_id(Integer.parseInt(stockControlModule.getString("client_id")));
                            stockControlModuleItem.setDelete_status(stockControlModule.getString("delete_status"));
                            stockControlModuleItem.setType(stockControlModule.getString("Type"));
                            stockControlModuleItem.setDescription(stockControlModule.getString("Description"));
                            stockControlModuleItem.setDetails(stockControlModule.getString("Details"));
                            stockControlModuleItem.setSerial_number(stockControlModule.getString("Serial_Number"));
                            stockControlModuleItem.setQuantity(stockControlModule.getString("Quantity"));
                            stockControlModuleItem.setScan_code(stockControlModule.getString("Scan_code"));
                            stockControlModuleItem.setAction(stockControlModule.getString("Action"));
                            stockControlModuleItem.setReason(stockControlModule.getString("Reason"));
                            stockControlModuleItem.setUser_id(stockControlModule.getString("user_id"));
                            stockControlModuleItem.setLocation_id(stockControlModule.getString("location_id"));
                            stockControlModuleItem.setWare_house_status(stockControlModule.getString("Warehouse"));
                            stockControlModuleItem.setReturn_status(stockControlModule.getString("Returns"));
                            stockControlModuleItem.setReceived_by(stockControlModule.getString("received_by"));
                            stockControlModuleItem.setReference(stockControlModule.getString("reference"));
                            stockControlModuleItem.setCount(stockControlModule.getString("count"));
                            stockControlModuleItem.setCount_id(stockControlModule.getString("count_id"));
                            stockControlModuleItem.setAdded_date(stockControlModule.getString("added_date"));
                            stockControlModuleItem.setSell_reference(stockControlModule.getString("sell_reference"));

                            stockControlModulesItems.add(stockControlModuleItem);

                            // Inserts only rows that are not yet stored and whose delete_status is
                            // "0". Rows already stored are not updated from the server.
                            if (!stockModuleItemsDb.isStockModuleItemExist(stockControlModuleItem.getStock_control_id()) && stockControlModuleItem.getDelete_status().equals("0")){
                                stockModuleItemsDb.insert_stockmodule_item(stockControlModuleItem);
                            }
                        }

                        // Pruning runs after the inserts and before the redraw, so the list shows
                        // the server's set.
                        deleteRecordsMissingOnline(stockControlModulesItems);

                        showStockListView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("StockModule", "onErrorResponse: " + error.toString());
                progressDialog.dismiss();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("user_id",String.valueOf(user_id));

                return params;
            }
        };

        // Initial timeout 0 ms, one retry and multiplier 1.0, unlike the 8000 ms used by the SIM
        // requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));

        ApplicationController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Deletes each local row whose stock_control_id is missing from the server list. For example,
     * local 1, 2, 3 and server 1, 3 delete 2. Server rows with a non-"0" delete_status still count
     * as present, so such rows are kept if already stored.
     */
    private void deleteRecordsMissingOnline(ArrayList<StockControlModule> onlineRecords) {

        ArrayList<StockControlModule> localRecords = new ArrayList<>();
        localRecords.addAll(stockModuleItemsDb.getAllStockModuleItems());

        for(int i = 0; i < localRecords.size(); i++){

            boolean found = false;
            for(int j = 0; j < onlineRecords.size(); j++){

                if (localRecords.get(i).getStock_control_id().equals(onlineRecords.get(j).getStock_control_id())){
                    found = true;
                }
            }

            if (!found){
                stockModuleItemsDb.deleteRow(localRecords.get(i).getStock_control_id());
            }
        }

    }

    /**
     * Handles only the swop photo with RESULT_OK. The photo written to cameraImageUri becomes a
     * blob string in swop_at_image, and if processing fails the previous image value is kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_FOR_SWOP:
                    Uri imagePath = null;
                    try {
                        imagePath = cameraImageUri;
                    }
                    catch (Exception exception) {
                        Toast.makeText(getActivity(), "Not getting image from path", Toast.LENGTH_LONG).show();
                    }

                    try {
                        swop_at_image = GetCameraImage.processPhoto(imagePath, getActivity()).getImageBlobString();
                    }
                    catch (Exception e) {

                    }

            }
        }
    }

    /**
     * Creates a MediaStore entry and passes its URI as EXTRA_OUTPUT, so the camera writes the full
     * image there. onActivityResult reads it back through cameraImageUri.
     */
    private void chooseImage() {

        Log.d("StockModule", "onCheckedChanged: image: ");

        String fileName = "new-photo-name1.jpg";
        ContentValues values                    = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
        cameraImageUri                               = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent takePictureIntent                      = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePictureIntent, TAKE_PHOTO_FOR_SWOP);

    }

    /**
     * Posts the transfer of one item. onPostExecute runs on the UI thread: "success" shows a
     * message whose OK reloads the list, and unparsable text shows "Transfer Failed".
     */
    class TransferStock extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("stock_control_id",String.valueOf(stock_control_id)));
            nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(selected_user_id_string)));
            nameValuePairs.add(new BasicNameValuePair("quantity",stock_quantity));

            try {

                result = CommonFunctions.getHttpUrlConnectionPostRequestResponse(Constants.Kadd_transfer, nameValuePairs);

                // A null response becomes "", which fails JSON parsing in onPostExecute and so
                // shows the failure alert.
                if(result==null){

                    return "";
                }

                progressDialog.dismiss();

                return result;

            } catch (Exception e) {
                progressDialog.dismiss();
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("StockModule", "onPostExecute:transferstock " + result);

            progressDialog.dismiss();

            // Null reaches here only if the request threw before result was assigned. It is then
            // dropped silently.
            if (result==null){

                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(result);

                String status     = jsonObject.getString("status");

                if (status.equals("success")){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage("Transfer completed Successfully")
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    getStockItemsList();

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Transfer Failed")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

            }

        }
    }

    /**
     * Posts a swop with reason, photo and Tap2Pay value. The Tap2Pay value is kept in a field so
     * that the offline fallback in onPostExecute can store the same value.
     */
    class SwopAtTrader extends AsyncTask<Void, Void, String> {

        String tapToPay;

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            // Reset on each run, then set by the four-way rule below, which covers every
            // combination.
            tapToPay = "";

            if (stock_description_string.equalsIgnoreCase("Tap2Pay") && !stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                tapToPay = "Tap2Pay removed";
            }
            else if (stock_description_string.equalsIgnoreCase("Tap2Pay") && stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                tapToPay = "Yes";
            }
            else if (!stock_description_string.equalsIgnoreCase("Tap2Pay") && stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                tapToPay = "Yes";
            }
            else if (!stock_description_string.equalsIgnoreCase("Tap2Pay") && !stock_description_string_for_compare.equalsIgnoreCase("Tap2Pay")) {
                tapToPay = "No";
            }

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("stock_control_id",String.valueOf(stock_control_id)));
            nameValuePairs.add(new BasicNameValuePair("client_id",String.valueOf(client_id)));
            nameValuePairs.add(new BasicNameValuePair("type",stock_type_String));
            nameValuePairs.add(new BasicNameValuePair("description",stock_description_string));
            nameValuePairs.add(new BasicNameValuePair("details",stock_details_string));
            nameValuePairs.add(new BasicNameValuePair("scan_code",stock_scan_code_string));
            nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair("location_id",String.valueOf(location_id)));
            nameValuePairs.add(new BasicNameValuePair("serial_number",stock_serial_num_string));
            nameValuePairs.add(new BasicNameValuePair("reason",swop_at_reason));
            nameValuePairs.add(new BasicNameValuePair("photo",swop_at_image));
            nameValuePairs.add(new BasicNameValuePair("tap2pay", tapToPay));

            try {

                result = CommonFunctions.getHttpUrlConnectionPostRequestResponse(Constants.Kadd_swopattrader, nameValuePairs);

                if(result==null){

                    return "";
                }

                progressDialog.dismiss();

                return result;

            } catch (Exception e) {
                progressDialog.dismiss();
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("StockModule", "onPostExecute:swopAtTrader " + result);

            progressDialog.dismiss();

            // A null result means the request threw before returning, so the swop goes straight to
            // offline storage.
            if (result==null){
                // store in local database
                storeInOffline("swop_at_trader", tapToPay);
                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(result);

                String status     = jsonObject.getString("status");

                if (status.equals("success")){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage("Swop at Trader Successfully")
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    getStockItemsList();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

                }

            } catch (JSONException e) {
                // An empty or unparsable reply shows a failure, and its OK stores the swop
                // offline.
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Swop at Trader failed")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                storeInOffline("swop_at_trader", tapToPay);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

            }

        }
    }

    /**
     * Posts a sale of one item with the signature, receiver, quantity, reference and price from
     * the shared fields. A reply that cannot be parsed offers offline storage on OK.
     */
    class SellToTrader extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("stock_control_id",String.valueOf(stock_control_id)));
            nameValuePairs.add(new BasicNameValuePair("client_id",String.valueOf(client_id)));
            nameValuePairs.add(new BasicNameValuePair("type",stock_type_String));
            nameValuePairs.add(new BasicNameValuePair("description",stock_description_string));
            nameValuePairs.add(new BasicNameValuePair("details",stock_details_string));
            nameValuePairs.add(new BasicNameValuePair("scan_code",stock_scan_code_string));
            nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair("location_id",String.valueOf(location_id)));
            nameValuePairs.add(new BasicNameValuePair("serial_number",stock_serial_num_string));
            nameValuePairs.add(new BasicNameValuePair("quantity",stock_quantity));
            nameValuePairs.add(new BasicNameValuePair("received",received_by_string));
            nameValuePairs.add(new BasicNameValuePair("signature_image",signature_image));
            nameValuePairs.add(new BasicNameValuePair("sell_reference",sell_reference));
            nameValuePairs.add(new BasicNameValuePair("price",sell_to_trader_price));

            try {

                result = CommonFunctions.getHttpUrlConnectionPostRequestResponse(Constants.Kadd_sellto_trader, nameValuePairs);

                if(result==null){

                    return "";
                }

                progressDialog.dismiss();

                return result;

            } catch (Exception e) {
                progressDialog.dismiss();
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("StockModule", "onPostExecute:selltotrader " + result);

            progressDialog.dismiss();

            if (result==null){

                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(result);

                String status     = jsonObject.getString("status");

                if (status.equals("success")){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage("Sell to Trader Successfully")
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    getStockItemsList();

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Sell to Trader failed")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                storeInOffline("sell_to_trader", "");
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

            }

        }
    }

    /**
     * Posts a new Device or Consumables item. The serial goes only with Device, and the quantity
     * is always sent as typed.
     */
    class AddStockModule extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... strings) {

            String result = null;

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("client_id",String.valueOf(client_id)));
            nameValuePairs.add(new BasicNameValuePair("type",stock_type_String));
            nameValuePairs.add(new BasicNameValuePair("description",stock_description_string));
            nameValuePairs.add(new BasicNameValuePair("details",stock_details_string));
            nameValuePairs.add(new BasicNameValuePair("scan_code",stock_scan_code_string));
            nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
            // Consumables are counted by quantity, so their serial is sent blank even if the field
            // holds text.
            if (stock_type_String.equals("Device")){
                nameValuePairs.add(new BasicNameValuePair("serial_number",stock_serial_num_string));
            }
            else {
                nameValuePairs.add(new BasicNameValuePair("serial_number",""));

            }

            nameValuePairs.add(new BasicNameValuePair("quantity",stock_quantity));

            try {

                result = CommonFunctions.getHttpUrlConnectionPostRequestResponse(Constants.Kadd_stock_module, nameValuePairs);

                if(result==null){

                    return "";
                }

                progressDialog.dismiss();

                return result;

            } catch (Exception e) {
                progressDialog.dismiss();
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("StockModule", "onPostExecute:addstock " + result);

            progressDialog.dismiss();

            if (result==null){

                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(result);

                String status     = jsonObject.getString("status");

                if (status.equals("success")){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage("Stock Added Successfully")
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    getStockItemsList();

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

                }
                else{
                    // A non-success reply shows the server's message, or "Failed add stock" when
                    // it is empty. A missing message key throws and lands in the catch below.
                    String message = jsonObject.getString("message");
                    if (message.isEmpty()) {
                        message = "Failed add stock";
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(message)
                            .setCancelable(false)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Failed to Add Stock")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

            }

        }
    }

    /**
     * Lets the user pick a location when not checked in. The picked location replaces location_id
     * and sets isLocationSelected, and Save closes only after a pick. Locations are deduplicated
     * through a HashSet, so their order follows the set rather than the source list.
     */
    public void locationsSearchDialog() {

        // Each opening starts unpicked, so an earlier pick does not count until a location is
        // chosen again.
        isLocationSelected = false;

        ArrayList<MapDataObject> finalLocation_search_array            = new ArrayList<MapDataObject>();
        Set<MapDataObject>       uniqueLocationSet            = new HashSet<MapDataObject>();

        AlertDialog.Builder builder         = new AlertDialog.Builder(getActivity(), R.style.question_dialog);
        LayoutInflater inflater     = getActivity().getLayoutInflater();
        final View dialogView       = inflater.inflate(R.layout.sales_location_search_dialog, null);

        builder.setView(dialogView);
        builder.setCancelable(false);

        final AutoCompleteTextView location_searchView = dialogView.findViewById(R.id.actionbar_search_edittext);

        ArrayList<MapDataObject> mapAndCartLocationsList    = AppController.getInstance().getAllLocationsList();

        finalLocation_search_array.clear();

        uniqueLocationSet.addAll(mapAndCartLocationsList);

        for (MapDataObject set : uniqueLocationSet) {
            finalLocation_search_array.add(set);
        }
        uniqueLocationSet.clear();

        Log.e("location_search_array" ,finalLocation_search_array.size()+"...,,,,,,,,,,,,,,,,");

        final LocationSearchAdapter locationSearchAdapter = new LocationSearchAdapter(getActivity(), R.layout.location_search_row, finalLocation_search_array);
        location_searchView.setAdapter(locationSearchAdapter);
        // Suggestions start after one typed character.
        location_searchView.setThreshold(1);



        location_searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                MapDataObject selectedLocationDetails           = finalLocation_search_array.get(i);

                location_id                     = selectedLocationDetails.getLocation_id();
                isLocationSelected = true;
            }
        });

        location_searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                locationSearchAdapter.getFilter().filter(editable);
            }
        });

        Button cancel_button = dialogView.findViewById(R.id.canel_button);
        Button go_to_save   = dialogView.findViewById(R.id.go_to_save);

        final AlertDialog locationDialog = builder.create();
        // The title colour comes from a string resource inserted into a font tag.
        locationDialog.setTitle(Html.fromHtml("<font color="+ getResources().getString(R.string.alert_dilaog_title_color)+">Select A Location</font>"));

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLocationSelected=false;
                locationDialog.cancel();
            }
        });

        go_to_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLocationSelected) {
                    locationDialog.cancel();
                }
                else {
                    Toast.makeText(getContext(), "Please select a location...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        locationDialog.show();
        InputMethodManager imm  = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the search box.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Reloads every time the fragment becomes visible. isAdded() defers a hint that arrives before
     * attachment to onCreateView, which checks isLoaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser=isVisibleToUser;

        if(isVisibleToUser&&isAdded()){
            loadData();
            isLoaded=true;
        }
    }

    /**
     * Shows only rows whose scan code equals the barcode exactly, and an empty list if none match.
     * finalList is left intact, so the type or search filter can restore the full list.
     */
    private void getScannedItem(String barcode) {

        stockControlModules.clear();

        for (int i=0; i < finalList.size(); i++){

            if (barcode.equals(finalList.get(i).getScan_code())){

                stockControlModules.add(finalList.get(i));
            }
        }

        stockModuleListAdapter= new StockModuleListAdapter(getActivity(), stockControlModules);
        lv_id_stock.setAdapter(stockModuleListAdapter);
    }

    /**
     * Picks up a barcode that the scanner activity left in AppController and applies it to the
     * list, the add form or the swop form according to the flags. Clearing it afterwards means
     * each barcode is handled once. It also restarts the in-dialog scanner if it is still open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!AppController.getInstance().getBarcode().isEmpty()){

            if (isStockScanSelected){

                getScannedItem(AppController.getInstance().getBarcode());

                AppController.getInstance().setBarcode("");
                AppController.getInstance().setStockControlModules(null);
            }
            else if (isAddStockSelected){

                updateAddStockPopUpWhenScan(AppController.getInstance().getBarcode());
                AppController.getInstance().setBarcode("");

            }
            else if (isSwopTradeSelected){

                updateSwopStockPopUpWhenScan(AppController.getInstance().getBarcode());
                AppController.getInstance().setBarcode("");

            }
        }
        if(scannerView != null) {
            scannerView.startPreview();
        }
    }

    /**
     * Releases the camera but keeps the scanner object, so onResume can restart its preview.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(scannerView != null) {
            scannerView.releaseResources();
        }
    }

    /**
     * Pending scan state. The add and swop type listeners read it to select the product whose SKU
     * equals barCode.
     */
    boolean isAddSelectionDone = false;
    boolean isSwopSelectionDone = false;
    String barCode = "";

    /**
     * Puts the barcode into the add form's serial field and arms the product match for the next
     * type selection. The add dialog must already exist, which holds because only its scan button
     * sets isAddStockSelected.
     */
    private void updateAddStockPopUpWhenScan(String barcode) {

        isAddSelectionDone = true;
        barCode = barcode;
        et_id_stock_serial_num.setText(barcode);
        et_id_stock_serial_num.setSelection((et_id_stock_serial_num.getText().toString()).length());

    }

    /**
     * Same as the add form but for the swop serial field, which the swop scan button's dialog has
     * already bound.
     */
    private void updateSwopStockPopUpWhenScan(String barcode) {

        isSwopSelectionDone = true;
        barCode = barcode;
        et_id_swop_stock_serial_num.setText(barcode);
        et_id_swop_stock_serial_num.setSelection((et_id_swop_stock_serial_num.getText().toString()).length());

    }

    /**
     * Simple OK-only alert on the activity's context. The button colour is set after show(), once
     * the button exists.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));

    }

    /**
     * Queues a sell or swop for later sync from the shared fields, passes 1 as the local row's
     * delete status and updates the related location info. It then opens OfflineCheckInActivity
     * and finishes the host. The uuid is submitted_for, "_", user_id and the current milliseconds
     * joined directly, e.g. user 42 gives "sell_to_trader_42" followed by the milliseconds.
     */
    private void storeInOffline(String submitted_for, String tapToPay) {

        StockControlModule module = new StockControlModule();
        module.setStock_control_id(String.valueOf(stock_control_id));
        module.setClient_id(client_id);
        module.setType(stock_type_String);
        module.setDescription(stock_description_string);
        module.setDetails(stock_details_string);
        module.setScan_code(stock_scan_code_string);
        module.setUser_id(String.valueOf(user_id));
        module.setLocation_id(String.valueOf(location_id));
        module.setSerial_number(stock_serial_num_string);
        module.setQuantity(stock_quantity);
        module.setReceived_by(received_by_string);
        module.setSignature(signature_image);
        module.setSell_reference(sell_reference);
        module.setPrice(sell_to_trader_price);
        module.setSubmitted_for(submitted_for);
        module.setPhoto(swop_at_image);
        module.setReason(swop_at_reason);
        module.setTap2Pay(tapToPay);
        module.setUuid(submitted_for+"_"+user_id+System.currentTimeMillis());
        StockModuleItemsSubmitDb stockModuleItemsSubmitDb = new StockModuleItemsSubmitDb(getContext());
        stockModuleItemsSubmitDb.insert_offline_stockmodule_item(module);

        stockModuleItemsDb.update_delete_status(stock_control_id, 1);

        // Update MapAndCartLocation Module

        MapAndCartLocationsModel mapAndCartLocationsModel = new MapAndCartLocationsModel(getContext());

        // location_id holds a whole number, so this parse turns the stored string back into it.
        mapAndCartLocationsModel.updateLocationInfoForStockModule(Integer.parseInt(module.getLocation_id()), module.getSerial_number(), module.getDescription(), module.getTap2Pay(),submitted_for);

        // The cast assumes the fragment's context is its host Activity, which is then finished.
        startActivity(new Intent(getContext(), OfflineCheckInActivity.class));
        ((Activity) getContext()).finish();
    }

    /**
     * Sends the SIM batch as JSON: client_id, type "Sim", user_id and a "sim" array of
     * serial_number and description pairs. In scan_sims mode it goes to the transfer endpoint with
     * the chosen recipient's id, otherwise to the add endpoint with the user's own id.
     */
    private void handleSimStockApiRequest() {
        JSONObject body = new JSONObject();
        JSONArray sims = new JSONArray();
        try {
            body.put("client_id", client_id);

            body.put("type", "Sim");

            if (simDialogType.equals("scan_sims")) {
                body.put("user_id", selected_user_id_string);
            }
            else {
                body.put("user_id", user_id);
            }
            for(int i = 0;i < scannedItems.size();i++){
                JSONObject network = new JSONObject();
                network.put("serial_number", scannedItems.get(i).scannedIccid);
                network.put("description", scannedItems.get(i).network);
                sims.put(network);
            }
            body.put("sim", sims);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(simDialogType.equals("scan_sims") ? Constants.kTransferSim : Constants.kAddSims,
                body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Dismisses the progress dialog before any result dialog is shown.
                if (progressDialog!=null){

                    progressDialog.dismiss();
                }

                // A reply whose status is not success shows the server's message and keeps the
                // batch, as a Volley error does.
                if (!response.optString("status").equals("success")) {
                    showAlertDialog(response.optString("message", "Failed to add sim stock"));
                    return;
                }
                // The message follows the mode, like the endpoint choice above.
                String alertMessage= simDialogType.equals("scan_sims") ? "Sim stock transferred successfully":"Sim stock addedd successfully";
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(alertMessage)
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The batch is cleared and the list reloaded only after the user
                                // presses OK.
                                handleDialogsAndLoadList();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog!=null){

                    progressDialog.dismiss();
                }
                // On a Volley error the batch and the open dialogs stay as they are, so the user
                // can retry.
                error.printStackTrace();
                showAlertDialog("Failed to add sim stock");

            }
        });

        // 8000 ms timeout with one retry and backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Cleanup after a successful SIM request: closes every SIM dialog still open, empties the
     * batch and reloads the list, so the next batch starts clean.
     */
    private void handleDialogsAndLoadList() {

        if(addStockDialog != null) {
            addStockDialog.dismiss();
        }
        if(dialogForSimScan != null && dialogForSimScan.isShowing()) {
            dialogForSimScan.dismiss();
        }
        if(stockNetworkListDialog != null && stockNetworkListDialog.isShowing()) {
            stockNetworkListDialog.dismiss();
        }
        if(dialogTransferSim != null && dialogTransferSim.isShowing()) {
            dialogTransferSim.dismiss();
        }
        if(simSellToTraderDialog != null && simSellToTraderDialog.isShowing()) {
            simSellToTraderDialog.dismiss();
        }
        scannedItems.clear();
        getStockItemsList();
    }

    /**
     * Sells the SIM batch as JSON with location, receiver and signature, and each ICCID with its
     * network label. No quantity or price is sent. Success runs the same cleanup as the add and
     * transfer path.
     */
    private void sellToTraderSimStock() {
        JSONObject body = new JSONObject();
        JSONArray sims = new JSONArray();
        try {
            body.put("client_id", client_id);
            body.put("type", "Sim");
            body.put("user_id", user_id);
            body.put("location_id", location_id);

            body.put("received", received_by_string);
            body.put("signature_image",signature_image);
            for(int i = 0;i < scannedItems.size();i++){
                JSONObject network = new JSONObject();
                network.put("serial_number", scannedItems.get(i).scannedIccid);
                network.put("description", scannedItems.get(i).network);
                sims.put(network);
            }
            body.put("sim", sims);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("TAG", "addSimStock: " + body.toString());

        JsonObjectRequest request = new JsonObjectRequest(Constants.kSimSelltoTrader,
                body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (progressDialog!=null){

                    progressDialog.dismiss();
                }

                // A reply whose status is not success shows the server's message and keeps the
                // batch.
                if (!response.optString("status").equals("success")) {
                    showAlertDialog(response.optString("message", "Failed to add sim stock"));
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Sim Sell to Trader Successfully")
                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                handleDialogsAndLoadList();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog!=null){

                    progressDialog.dismiss();
                }
                error.printStackTrace();
                showAlertDialog("Failed to add sim stock");

            }
        });

        // Same 8000 ms timeout and single retry as the add and transfer request.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
        ApplicationController.getInstance().addToRequestQueue(request);
    }
}
