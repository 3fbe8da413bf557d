/*
 * Shows installed-app entries as expandable cards. getTitleView builds each card's header: icon,
 * label and action buttons. bindContentView builds the body: permission-category icons and details
 * text. Both reuse rows through view holders stored as row tags. Every action button carries its
 * row's package name as its view tag, and the private click handlers read that tag when clicked to
 * launch, open settings, uninstall, toggle batch selection or open a store page. Search runs on a
 * snapshot of Common.getAppEntries() that getFilter creates and setEntries discards, and its
 * results replace the adapter's items. Fast scrolling uses a 28-entry section string: a digit
 * bucket, the letters a to z, and a catch-all bucket for labels sorting after z.
 */
package com.quavofen.libsids;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.about.DisplayFonts;

import store.market.AppStoreType;

import com.quavofen.libsids.PermissionCategories.Category;
import com.quavofen.libsids.loader.AppEntry;
import com.quavofen.libsids.loader.RunningAppTracker;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.DrawableUtils;
import com.quavofen.mylib.android.SharedPrefs;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter
extends ExpandableListItemAdapter<AppEntry> 
implements 
SectionIndexer, 
Filterable 
{

    /**
     * Section index 0 collects labels whose first character is 0 to 9. otherSection, the last
     * index, collects labels that sort after lastLetter without starting with it.
     */
    private static char digitSection   = '1';
    private static char lastLetter     = 'z';
    private static char otherSection   = '.';
    /**
     * The result is 28 characters: '1' at index 0, 'a' to 'z' at 1 to 26, and '.' at 27.
     * getSections and getPositionForSection both index into this string, so their indexes line up.
     */
    private static String sections =
    		digitSection + 
    		"abcdefghijklmnopqrstuvwxy" +
    		lastLetter +
    		otherSection
    	    ;

    /**
     * The card layout and the two parent ids are handed to the superclass constructor, which
     * places the title and content views into those parents.
     */
    private static int cardLayout      = LayoutIds.expandable_card;
    private static int titleParentId   = ViewIds.title_parent;
    private static int contentParentId = ViewIds.content_parent;

    private LayoutInflater    inflater        = null;
    private AppListFragment.ItemStateListener listener = null;
    private Drawable          defaultIcon     = null;
    private Context           context         = null;
    /**
     * Stays null until getFilter first runs, and setEntries resets it to null so an older snapshot
     * is not searched.
     */
    private AppFilter<AppEntry> filter        = null;
    private ShortcutCreator       shortcutCreator = null;

    /**
     * Kept as the title row's tag, so findViewById and listener setup run only when a row is
     * inflated, not on every rebind.
     */
    private static class TitleViewHolder {
    	ImageButton launchButton;
    	TextView    titleText;
    	ImageView   appIcon;
    	ImageButton infoButton;
    	ImageButton uninstallButton;
    	ImageButton playStoreButton;
    	ImageButton amazonStoreButton;
    }

    /**
     * Holds one icon per permission category plus the two text views. Each icon's visibility is
     * reset from the bound entry on every bind.
     */
    private static class AppItemHolder {
    	ImageView selectHandle;
    	
    	ImageView coinIcon;
    	ImageView accountsIcon;
    	ImageView batteryIcon;
    	ImageView appInfoIcon;
    	ImageView audioSettingsIcon;
    	ImageView bluetoothIcon;
    	ImageView cameraIcon;
    	ImageView displayIcon;
    	ImageView locationIcon;
    	ImageView messagesIcon;
    	ImageView microphoneIcon;
    	ImageView networkIcon;
    	ImageView personalInfoIcon;
    	ImageView phoneIcon;
    	ImageView screenLockIcon;
    	ImageView socialInfoIcon;
    	ImageView statusBarIcon;
    	ImageView storageIcon;
    	ImageView syncIcon;
    	ImageView systemClockIcon;
    	ImageView systemToolsIcon;
    	ImageView userDictReadIcon;
    	ImageView userDictWriteIcon;
    	ImageView wallPaperIcon;

    	TextView  titleText;
    	TextView  subtitleText;
    }

    public AppListAdapter(Context context){
        super(context, cardLayout, titleParentId, contentParentId);
        AppUtils.logCaller();
        setAppContext(context);
        this.inflater = (LayoutInflater)
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultIcon = 
        		DrawableUtils.getDrawable(context.getResources(), ColorIds.default_icon);
        setLimit(2);
        this.shortcutCreator = new ShortcutCreator();
    }
    
    //
    // private methods
    //
    private Context getAppContext(){
    	return this.context;
    }

    private AppEntry getEntry(int pos){
    	return getItem(pos);
    }
    
    /**
     * Scans Common.getAppEntries(), not the adapter's possibly filtered items, and returns the
     * first entry with an equal package name. It returns null when that list is null or nothing
     * matches.
     */
    private AppEntry findEntry(String packageName){
    	List<AppEntry> list = Common.getAppEntries();
    	if (list == null) return null;
    	for (AppEntry item: list){
    		if (item.getPackageName().equals(packageName)) {
    			return item;
    		}
    	}
    	AppUtils.logDebug("notFound:" + packageName);
    	return null;
    }

    private void setAppContext(Context context){
    	this.context = context;
    }

    /**
     * The package name comes from the button's tag. On API 9 and above the intent targets the
     * app-details settings screen with a "package" URI; below that it carries no action. Any
     * exception is caught and dropped, so a failed start leaves the screen unchanged.
     */
    private void openAppSettings(View view) {
    	try {
    		String packageName = (String)view.getTag();
    		AppUtils.logDebug(packageName);
    		Intent intent = new Intent();
    		final int apiLevel = Build.VERSION.SDK_INT;
    		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
    		    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    		    Uri uri = Uri.fromParts("package", packageName, null);
    		    intent.setData(uri);
    		}
    		getAppContext().startActivity(intent);
		} catch (Exception e) {
		}
    }
    
    /**
     * Asks the package manager for the package's launch intent and starts it. Any exception is
     * caught and dropped, so a failed launch is silent.
     */
    private void launchApp(View view) {
    	try {
			String packageName = (String)view.getTag();
			AppUtils.logDebug(packageName);
			Intent intent = getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
			getAppContext().startActivity(intent);
		} catch (Exception e) {
		}
    	
    }
    
    /**
     * Returns false for this app's own package (a name containing Common.getAppName()), so the
     * long click is not consumed. Otherwise it opens the shortcut dialog for the looked-up entry
     * and returns true to consume the click.
     */
    private boolean showShortcutDialog(View view){
		AppUtils.logCaller();
    	final String packageName = (String)view.getTag();
    	final AppEntry entry = findEntry(packageName);
    	if (packageName.indexOf(Common.getAppName()) >= 0) return false;
    	shortcutCreator.showDialog(getAppContext(), entry);
    	return true;
    }
    
    /**
     * In list types that are neither paid nor Uninstall, it broadcasts CONFIRM_FUNCTION_FOR_PAID
     * instead of selecting anything. Otherwise, when a listener is set, it flips the entry's
     * checked flag and reports the entry to the listener. It returns true, consuming the long
     * click, except for this app's own package.
     */
    private boolean toggleSelected(View view){
    	AppUtils.logCaller();
        if ( ! Common.getListType().isPaid() 
        		&& Common.getListType() != Common.ListType.Uninstall
           ){
        	// paid version check
    		Intent in = new Intent(BroadcastActions.CONFIRM_FUNCTION_FOR_PAID);
    		Common.getAppContext().sendBroadcast(in);
    	} else {
        	if (getListener() != null){
            	final String packageName = (String)view.getTag();
            	if (packageName.indexOf(Common.getAppName()) >= 0) return false;
            	final AppEntry entry = findEntry(packageName);
            	entry.setChecked( !entry.isChecked() );
            	getListener().onItemStateChanged(entry);
        	}
    	}
    	return true;
    }

    private void openAmazonStore(View view){
		String packageName = (String)view.getTag();
		AppUtils.openInStore(getAppContext(), packageName, AppStoreType.AmazonAppStore);
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, the
     * ActivityNotFoundException switches to the web details page for the same package. Exceptions
     * from that second start are not caught here.
     */
    private void openPlayStore(View view){
		String packageName = (String)view.getTag();
    	try{
    		Intent intent = new Intent(
    				Intent.ACTION_VIEW, 
    				Uri.parse("market://details?id=" + packageName)
    			);
    		getAppContext().startActivity(intent);
    	}
    	catch (ActivityNotFoundException anf){
    		Intent intent = new Intent(
    				Intent.ACTION_VIEW,
    				Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
    			);
    		getAppContext().startActivity(intent);
    	}
    }

    /**
     * If any entry is checked, tapping any uninstall button starts a batch instead: the loader
     * state is set to BatchUninstalling and BATCH_UNINSTALL_START is broadcast, whatever row was
     * tapped. With nothing checked, the system delete screen opens for the tapped package, except
     * this app's own.
     */
    private void uninstallApp(View view){
    	AppUtils.logCaller();
		try {
			if (Common.getAppLoader().hasChecked()){
				Common.getAppLoader().setState(RunningAppTracker.WorkState.BatchUninstalling);
				Intent intent = new Intent(BroadcastActions.BATCH_UNINSTALL_START);
				Common.getAppContext().sendBroadcast(intent);
			} else {
				String packageName = (String)view.getTag();
				AppUtils.logDebug(packageName);
				if (packageName.indexOf(Common.getAppName()) >= 0) return;
				Uri uri = Uri.fromParts("package", packageName, null);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				getAppContext().startActivity(intent);
			}
		} catch (Exception e) {
		}
    }
    
    private AppListFragment.ItemStateListener getListener(){
        return listener;
    }

    /**
     * Builds or rebinds the expanded body of a card.
     */
    private View bindContentView(
    		int position, 
    		View convertView, 
    		ViewGroup parent) {
    	View row;
    	AppItemHolder holder = null;
    	// A convertView is reused only when it carries a tag; the tag is cast to AppItemHolder, so
    	// reused rows must have come from this method.
    	if ((convertView == null) || (convertView. getTag() == null)) {
    		row = inflater.inflate(LayoutIds.app_item_content, parent, false);

    		holder = new AppItemHolder();
    		holder.selectHandle      = (ImageView)row.findViewById(ViewIds.select_handle);
            holder.coinIcon          = (ImageView)row.findViewById(ViewIds.coin_icon);
            holder.accountsIcon      = (ImageView)row.findViewById(ViewIds.accounts_icon);
            holder.batteryIcon       = (ImageView)row.findViewById(ViewIds.battery_icon);
            holder.appInfoIcon       = (ImageView)row.findViewById(ViewIds.app_info_icon);
            holder.audioSettingsIcon = (ImageView)row.findViewById(ViewIds.audio_settings_icon);
            holder.bluetoothIcon     = (ImageView)row.findViewById(ViewIds.bluetooth_icon);
            holder.cameraIcon        = (ImageView)row.findViewById(ViewIds.camera_icon);
            holder.displayIcon       = (ImageView)row.findViewById(ViewIds.display_icon);
            holder.locationIcon      = (ImageView)row.findViewById(ViewIds.location_icon);
            holder.messagesIcon      = (ImageView)row.findViewById(ViewIds.messages_icon);
            holder.microphoneIcon    = (ImageView)row.findViewById(ViewIds.microphone_icon);
            holder.networkIcon       = (ImageView)row.findViewById(ViewIds.network_icon);
            holder.personalInfoIcon  = (ImageView)row.findViewById(ViewIds.personal_info_icon);
            holder.phoneIcon         = (ImageView)row.findViewById(ViewIds.phone_icon);
            holder.screenLockIcon    = (ImageView)row.findViewById(ViewIds.screen_lock_icon);
            holder.socialInfoIcon    = (ImageView)row.findViewById(ViewIds.social_info_icon);
            holder.statusBarIcon     = (ImageView)row.findViewById(ViewIds.status_bar_icon);
            holder.storageIcon       = (ImageView)row.findViewById(ViewIds.storage_icon);
            holder.syncIcon          = (ImageView)row.findViewById(ViewIds.sync_icon);
            holder.systemClockIcon   = (ImageView)row.findViewById(ViewIds.system_clock_icon);
            holder.systemToolsIcon   = (ImageView)row.findViewById(ViewIds.system_tools_icon);
            holder.userDictReadIcon  = (ImageView)row.findViewById(ViewIds.user_dict_read_icon);
            holder.userDictWriteIcon = (ImageView)row.findViewById(ViewIds.user_dict_write_icon);
            holder.wallPaperIcon     = (ImageView)row.findViewById(ViewIds.wallpaper_icon);
    		holder.titleText         = (TextView)row.findViewById(ViewIds.title_text);
    		holder.titleText.setTypeface(DisplayFonts.getDinTypeface(context));
    		holder.titleText.setTextSize(16);
    		holder.subtitleText = (TextView)row.findViewById(ViewIds.subtitle_text);
    		holder.subtitleText.setTypeface(DisplayFonts.getDinTypeface(context));
    		// The List and Uninstall types, paid or not, hide the subtitle; only the Risk types
    		// fill it in further down.
    		switch (Common.getListType()) {
    		case List:
    		case ListPaid:
    		case Uninstall:
    		case UninstallPaid:
        		holder.subtitleText.setVisibility(View.GONE);
    			break;
    		default:
    			break;
    		}

    		row.setTag(holder);
		} else {
			row = convertView;
    		holder = (AppItemHolder)row.getTag();
		}

		AppEntry entry = getEntry(position);
		if (entry != null){
			// The selection handle is shown only for checked entries.
			int vis = (entry.isChecked()) ? View.VISIBLE : View.GONE;
    		holder.selectHandle        .setVisibility(vis);
    		// Each category icon takes the visibility value that the entry's PermissionCategories
    		// returns for that category.
    		holder.coinIcon            .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Coin));
    		holder.accountsIcon        .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Accounts));
    		holder.batteryIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Battery));
    		holder.appInfoIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.AppInfo));
    		holder.audioSettingsIcon   .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.AudioSettings));
    		holder.bluetoothIcon       .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Bluetooth));
    		holder.cameraIcon          .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Camera));
    		holder.displayIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Display));
    		holder.locationIcon        .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Location));
    		holder.messagesIcon        .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Messages));
    		holder.microphoneIcon      .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Microphone));
    		holder.networkIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Network));
    		holder.personalInfoIcon    .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.PersonalInfo));
    		holder.phoneIcon           .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Phone));
    		holder.screenLockIcon      .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.ScreenLock));
    		holder.socialInfoIcon      .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.SocialInfo));
    		holder.statusBarIcon       .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.StatusBar));
    		holder.storageIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.StatusBar));
    		holder.storageIcon         .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Storage));
    		holder.syncIcon            .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.Sync));
    		holder.systemClockIcon     .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.SystemClock));
    		holder.systemToolsIcon     .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.SystemTools));
    		holder.userDictReadIcon    .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.UserDictRead));
    		holder.userDictWriteIcon   .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.UserDictWrite));
    		holder.wallPaperIcon       .setVisibility(entry.getPermissionCategories().getCategoryVisibility(Category.WallPaper));
		}

		String text = "updating..";
		if (entry != null){
			// A row inflated just now has not been laid out, so getWidth() is 0 and it takes the
			// short branch. Rows 480 pixels wide or less show the label and details on two lines.
			// Wider rows show only the details, or the placeholder when details are empty.
			boolean shortScreen = (row.getWidth() <= 480);
			if (shortScreen){
				// short screen
				String labelAndDetails = entry.getLabel() + "\n";
				labelAndDetails += entry.getDetails();
				holder.titleText.setText(labelAndDetails);
			}
			else{
				// long screen
				String details = entry.getDetails();
				if (TextUtils.isEmpty(details)) {
					holder.titleText.setText(text);
				} else {
					holder.titleText.setText(details);
				}
			}
			
			// Risk list types show the risk score as the level in the subtitle, and blank the
			// title when the entry has no label.
			switch (Common.getListType()) {
			case Risk:
			case RiskPaid:
				// For example, a risk score of 7 becomes the subtitle "Level=7".
				holder.subtitleText.setText("Level=" + entry.getRiskScore());
				if (entry.isLabelEmpty()) holder.titleText.setText("");
				break;
			default:
				break;
			}
			
		} else {
			// A null entry shows only the placeholder, and the category icons keep whatever
			// visibility the reused row last had.
			holder.titleText.setText("updating..");
		}
		
        return row;
    }

	// **************************************************
	// public methods
	// **************************************************

    public void setListener(AppListFragment.ItemStateListener listener){
        this.listener = listener;
    }

    /**
     * Replaces every item, and null simply clears the adapter. The filter is dropped, so the next
     * search takes a new snapshot.
     */
    public void setEntries(List<AppEntry> entries){
        AppUtils.logCaller();
    	filter = null;
    	this.clear();
    	if (entries != null){
    		for (int i = 0; i < entries.size(); i++) {
    			this.add(entries.get(i));
    		}
    	}
    }

	// **************************************************
	// override methods
	// **************************************************

    @Override
    public View getContentView(int pos, View row, ViewGroup parent) {
    	// The superclass calls this for the expandable body of each card; the work is in
    	// bindContentView.
    	return bindContentView(pos, row, parent);
    }

	// **************************************************
	// Filter stuff
	// **************************************************
    
    private class AppFilter<T> extends Filter {

        /**
         * A copy taken once, at construction. Each search scans this copy rather than the
         * adapter's current items, so a new search is not limited to the previous search's
         * results.
         */
        private ArrayList<T> allEntries;

        /**
         * addAll copies the element references into a new list, so later changes to the passed
         * list do not reach the snapshot.
         */
        public AppFilter(List<T> iterable) {
        	allEntries = new ArrayList<T>();
            synchronized (this) {
                this.allEntries.addAll(iterable);
			}
        }

        @SuppressLint("DefaultLocale") 
        private boolean matchesFilter(String filterText, T object){
            // Case-insensitive substring test on toString(), lowercased in the default locale; the
            // caller lowercases the pattern. For example, an object whose toString() is "Camera"
            // matches the prefix "AM".
            return object.toString().toLowerCase().contains(filterText);
        }
        
        private boolean hasFilterText(CharSequence prefix){
        	return (prefix != null && prefix.length() > 0);
        }

        @SuppressLint("DefaultLocale") 
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if ( hasFilterText(prefix) ) {
           	 	AppUtils.logDebug("start filtering.." + prefix);
                final ArrayList<T> matches = new ArrayList<T>();
                final String pattern = prefix.toString().toLowerCase();
                for (T obj : allEntries) {
                	if ( matchesFilter(pattern, obj) ){
                		matches.add(obj);
                	}
				}
                results.values = matches;
                results.count = matches.size();
            } else {
           	 	AppUtils.logDebug("start all..");
           	 	synchronized (this) {
            		results.values = allEntries;
            		results.count = allEntries.size();
				}
            }
            AppUtils.logDebug("done. count=" + results.count);
            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	AppUtils.logCaller();
        	ArrayList<T> newValues = (ArrayList<T>) results.values;
			AppListAdapter.this.clear();
			try {
				int count = newValues.size();
	            for (int i = 0; i < count; i++) {
	                AppEntry item = (AppEntry)newValues.get(i);
	                AppListAdapter.this.add(item);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
            AppListAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
    	AppUtils.logCaller();
        // The filter is created from the entries present at the first call after setEntries.
        if (filter == null){
        	// The snapshot reads the shared entry list, not this adapter's items. A search made
        	// while a filter is already applied therefore still covers every entry.
        	filter = new AppFilter<AppEntry>(Common.getAppEntries());
        }
        return filter;
    }

	// **************************************************
	// SectionIndexer interface
	// **************************************************

    @SuppressLint("DefaultLocale") 
    @Override
	public int getPositionForSection(int section) {
       	char sectionLetter = sections.charAt(section);
       	// In the digit bucket, the scan stops at the first label beginning with 0 to 9. It returns
       	// 0 as soon as it meets an empty label.
       	if (sectionLetter == digitSection){
       		// digit
   	        for (int i = 0; i < getCount(); i++) {
   	        	AppEntry ei = getEntry(i);
   	        	if (ei != null) {
   	                String s = ei.getLabel().toLowerCase();
   	                if (s == null) {
   	                	AppUtils.logDebug("item=null");
   	                	return 0;
   	                }
   	                if (s.length() <= 0) {
   	                	AppUtils.logDebug("length=zero");
   	                	return 0;
   	                }
   	                char firstLetter = s.charAt(0);
   	                if (firstLetter >= '0' && firstLetter <= '9'){
						return i;
   	                }
				}
			}
       	} else if (sectionLetter == otherSection){
       		// other letters
   	        Collator collator = Collator.getInstance();
   	        String lowerLastLetter = String.valueOf(lastLetter);
   	        for (int i = 0; i < getCount(); i++) {
   	        	AppEntry ei = getEntry(i);
   	        	if(ei != null){
   	                String label = ei.getLabel();
   	                // Compares with the default-locale Collator, so "after z" follows that
   	                // locale's ordering, not char codes. Labels starting with z itself sort after
   	                // "z" too, but belong to the z section.
   	                int compare = collator.compare(label, lowerLastLetter);
   	                if (compare > 0 && !label.toLowerCase().startsWith(lowerLastLetter)){
   	    	        	AppUtils.logDebug(label);
   						return i;
   	                }
				}
			}
       	} else {
       		// a to z
   	        for (int i = 0; i < getCount(); i++) {
   	        	AppEntry ei = getEntry(i);
   	        	if(ei != null){
   	                String s = ei.getLabel();
   	                if ( ! TextUtils.isEmpty(s) ) {
	   	                char firstLetter = s.toLowerCase().charAt(0);
	   	                if (firstLetter == sectionLetter){
	   						return i;
	   	                }
   	                }
				}
			}
       	}
        return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		Log.d("ListView", "Get section");
		return 0;
	}

    @Override
	public Object[] getSections() {
		String[] sectionChars = new String[sections.length()];
		for (int i = 0; i < sections.length(); i++) {
			sectionChars[i] = sections.charAt(i) + "";
		}
		return sectionChars;
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		View row;
		TitleViewHolder holder = null;
		if ((convertView == null) || (convertView. getTag() == null)) {
			row = inflater.inflate(LayoutIds.app_item_title, parent, false);

			holder = new TitleViewHolder();
			holder.appIcon  = (ImageView)row.findViewById(ViewIds.app_icon);
			holder.launchButton = (ImageButton)row.findViewById(ViewIds.launch_button);
			holder.titleText    = (TextView)row.findViewById(ViewIds.title_label);
			holder.titleText.setTypeface(DisplayFonts.getRobotoRegularAlt(Common.getAppContext()));
			holder.infoButton = (ImageButton)row.findViewById(ViewIds.info_button);
			holder.uninstallButton = (ImageButton)row.findViewById(ViewIds.uninstall_button);
			holder.playStoreButton = (ImageButton)row.findViewById(ViewIds.play_store_button);
			holder.amazonStoreButton = (ImageButton)row.findViewById(ViewIds.amazon_store_button);

			// Listeners are attached once, when the row is inflated. Each reads the clicked
			// button's tag when it fires, so a reused row acts on the package most recently bound
			// to it.
			holder.launchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppListAdapter.this.launchApp(v);
				}
				});
			holder.launchButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return AppListAdapter.this.showShortcutDialog(v);
				}
			});

			holder.infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppListAdapter.this.openAppSettings(v);
				}
				});

			holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppListAdapter.this.uninstallApp(v);
				}
				});
			holder.uninstallButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return AppListAdapter.this.toggleSelected(v);
				}
			});

			holder.playStoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppListAdapter.this.openPlayStore(v);
				}
				});

			holder.amazonStoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppListAdapter.this.openAmazonStore(v);
				}
			});

			// adjustBrightness is called with alpha 128 and levels 1, 2 and 3 for the button
			// backgrounds; both store buttons share level 3.
			int alpha = 128;
			int lightness1 = ThemeUtils.adjustBrightness(getAppContext(), alpha, 1);
			int lightness2 = ThemeUtils.adjustBrightness(getAppContext(), alpha, 2);
			int lightness3 = ThemeUtils.adjustBrightness(getAppContext(), alpha, 3);
			holder.infoButton.setBackgroundColor(lightness1);
			holder.uninstallButton.setBackgroundColor(lightness2);
			holder.playStoreButton.setBackgroundColor(lightness3);
			holder.amazonStoreButton.setBackgroundColor(lightness3);

			row.setTag(holder);
		} else {
			row = convertView;
			holder = (TitleViewHolder)row.getTag();
		}

		AppEntry item = null;
		if ( (position >= 0) && (position <= getCount()) ){
			item = getEntry(position);
		}
		AppUtils.logDebug("pos=" + position + " count=" + getCount());
		Drawable icon = this.defaultIcon;
		if (item != null) {
			icon = item.getIcon();
			if (icon == null) {
				icon = this.defaultIcon;
			}
		}
		// These placeholders are used when no entry exists at this position.
		String label = "updating..", packageName = "xxx.xxx.xxxx";
		if (item != null){
			label = item.getLabel();
			packageName = item.getPackageName();
		}

		boolean isLabelEmpty = (item != null) ? item.isLabelEmpty() : false;
		boolean isChecked = (item != null) ? item.isChecked() : false;
		// The pulse animation is loaded on every bind but applied only to active entries in
		// animating list types.
		Animation anim = AnimationUtils.loadAnimation(getAppContext(), StyleIds.pulseAnim);
        boolean isActive = (item != null) ? item.isActive() : false;

        // The appIcon view shows a color drawable picked by checked state, not the app's icon; the
        // app icon goes on the launch button below.
        int colorId = 
        		ThemeUtils.getToolbarColor(getAppContext(), isChecked);
		Drawable drawable = DrawableUtils.getDrawable(getAppContext().getResources(), colorId);

		holder.appIcon.setImageDrawable(drawable);
		
		// An entry with an empty label hides the launch, info, uninstall and store buttons and
		// blanks the title, so no button keeps the tag of the row's previous app.
		if (!isLabelEmpty){
			// Each preference defaults to true and hides one piece of the header when turned off.
			boolean selectHandle = SharedPrefs.getBoolean(getAppContext(), "prefItemSelectHandle", true);
			boolean appInfo = SharedPrefs.getBoolean(getAppContext(), "prefItemSelectAppInfo", true);
			boolean appUninstall = SharedPrefs.getBoolean(getAppContext(), "prefItemSelectAppUninstall", true);
			boolean appStore = SharedPrefs.getBoolean(getAppContext(), "prefItemSelectAppStore", true);
			boolean amazonStore = SharedPrefs.getBoolean(getAppContext(), "prefItemSelectAmazonAppStore", true);
    		// The Uninstall type, and not UninstallPaid, always hides the store button whatever
    		// the preference says.
    		if (Common.getListType() == Common.ListType.Uninstall){
    			appStore = false;
    		}
			if (selectHandle){
				holder.appIcon.setVisibility(View.VISIBLE);
			} else {
				holder.appIcon.setVisibility(View.GONE);
			}

			holder.launchButton.setVisibility(View.VISIBLE);
			holder.launchButton.setImageDrawable(icon);
			holder.launchButton.setTag(packageName);
			// The List and Uninstall types, paid or not, never touch the animation; other types
			// pulse active entries and clear the animation from inactive ones.
			boolean shouldAnimate = true;
    		switch (Common.getListType()) {
    		case List:
    		case ListPaid:
    		case Uninstall:
    		case UninstallPaid:
    			shouldAnimate = false;
    			break;
    		default:
    			break;
    		}
			if (shouldAnimate){
				if (isActive) {
					holder.launchButton.setAnimation(anim);
				} else {
					holder.launchButton.clearAnimation();
				}
			}

			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(label);

			if (appInfo){
				holder.infoButton.setVisibility(View.VISIBLE);
				holder.infoButton.setTag(packageName);
				holder.infoButton.setImageResource(ThemeUtils.getPrimaryColor(getAppContext()));
			} else {
				holder.infoButton.setVisibility(View.GONE);
			}

			if (appUninstall){
				holder.uninstallButton.setVisibility(View.VISIBLE);
				holder.uninstallButton.setTag(packageName);
				// The uninstall button's image follows the entry's checked state, using a fixed
				// image when checked and the theme's card color when not.
				if (item.isChecked()){
					holder.uninstallButton.setImageResource(ColorIds.uninstall_checked);
				} else {
					holder.uninstallButton.setImageResource(ThemeUtils.getCardColor(getAppContext()));
				}
			} else {
				holder.uninstallButton.setVisibility(View.GONE);
			}

			if (appStore){
				holder.playStoreButton.setVisibility(View.VISIBLE);
				holder.playStoreButton.setTag(packageName);
				holder.playStoreButton.setImageResource(ThemeUtils.getAccentColor(getAppContext()));
			} else {
				holder.playStoreButton.setVisibility(View.GONE);
			}

			if (amazonStore){
				holder.amazonStoreButton.setVisibility(View.VISIBLE);
				holder.amazonStoreButton.setTag(packageName);
				holder.amazonStoreButton.setImageResource(ThemeUtils.getBackgroundColor(getAppContext()));
			} else {
				holder.amazonStoreButton.setVisibility(View.GONE);
			}

		} else {
			holder.launchButton.setVisibility(View.GONE);
			holder.infoButton.setVisibility(View.GONE);
			holder.uninstallButton.setVisibility(View.GONE);
			holder.playStoreButton.setVisibility(View.GONE);
			holder.amazonStoreButton.setVisibility(View.GONE);
			holder.titleText.setText("");
		}
		
		return row;
	}

}
