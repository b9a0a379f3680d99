/*
 * Runs the floating chat-head menu as a service and keeps its tabs in step with local broadcasts.
 * onCreate registers a LocalBroadcastManager receiver for screen-notify, set-active-tab and four
 * speech-to-text actions. onHoverMenuLaunched builds a MultiSectionHoverMenu whose sections are
 * the shared mSections list: index 0 is an all-active-chats section, and each later chat gets a
 * tab keyed by its chat name as SectionId through addNewTab. The receiver reads hoverMenu and
 * hoverView, which only onHoverMenuLaunched assigns, so broadcasts are handled correctly only
 * after the menu has been launched.
 */
package com.evbetia.chatheads.hoverheads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evbetia.chatheads.R;
import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.utils.HelixDevUtils;

import io.mattcarroll.hover.HoverMenu;
import io.mattcarroll.hover.HoverView;
import io.mattcarroll.hover.OnExitListener;
import io.mattcarroll.hover.window.HoverMenuService;

import java.util.ArrayList;
import java.util.List;

public class HelixDevHoverMenuService extends HoverMenuService {
    /**
     * Shared backing list for the menu. addNewTab and the MultiSectionHoverMenu constructor append
     * to it, and every section getter of the menu reads it directly.
     */
    private final List<HoverMenu.Section> mSections = new ArrayList<>();
    /**
     * Bound on the section count, including the fixed first section. With 4, at most three chat
     * tabs exist at once, because addNewTab drops one before it appends.
     */
    public int MAX_CHAT_HEADS = 4;
    Context mContext;
    private IntentFilter mIntentFilter;
    private LocalBroadcastManager localBroadcastManager;
    String TAG = "HDNL(Menu)";
    private HelixDevChatViewScreen helixDevChatViewScreen;
     private BroadcastReceiver mReceiver;
     private HoverView hoverView;
     private HoverMenu hoverMenu;

     /**
      * Kept by the HoverView listener: set true on onExpanded, and false on onCollapsed or
      * onClosed.
      */
     boolean hoverViewExpanded = false;
    @Override
    public void onCreate() {
        Log.d(TAG, "create new hover menu service");

        super.onCreate();

        // Of the six actions, only NOTIFY_SCREEN and SET_ACTIVE_TAB are matched by name in the
        // receiver. Every other registered action falls through to the speech branch.
        mIntentFilter = new IntentFilter();

        mIntentFilter.addAction(MainActivity.NOTIFY_SCREEN);
        mIntentFilter.addAction(MainActivity.SET_ACTIVE_TAB);
        mIntentFilter.addAction(MainActivity.SPEECH_TO_TEXT_RESULT);
        mIntentFilter.addAction(MainActivity.SPEECH_TO_TEXT_ERROR);
        mIntentFilter.addAction(MainActivity.SPEECH_TO_TEXT_EOS);
        mIntentFilter.addAction(MainActivity.SPEECH_TO_TEXT_READY);

        mContext = getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        createReceiver();
        // The receiver hears only broadcasts sent through the local manager. onDestroy unregisters
        // this same mReceiver instance.
        localBroadcastManager.registerReceiver(mReceiver, mIntentFilter);

    }

    void createReceiver(){
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "on receive");

                if (intent.getAction().equalsIgnoreCase(MainActivity.NOTIFY_SCREEN)) {
                    String chatName = intent.getExtras().getString("CHAT_NAME");
                    // Collapse is requested only while the menu is not expanded, so an expanded
                    // menu is left open when a notification arrives.
                    if(!hoverViewExpanded)
                        hoverView.collapse();


                    // The name is lower-cased and trimmed only for matching, so the fixed names
                    // match regardless of case or surrounding spaces. The status-like cases do
                    // nothing.
                    switch (chatName.toLowerCase().trim()) {
                        case "finished backup":
                            break;
                        case "whatsapp web":
                            break;
                        case "you":
                            break;
                        // This name adds no tab. It tints the tab of section 0, the
                        // all-active-chats tab, red.
                        case "whatsapp": {
                            Log.d(TAG, "menu has received the broadcast to update chats");
                            Drawable chatsTabBackground = mContext.getResources().getDrawable(R.drawable.tab_background);
                            // setTint needs API 21. On older versions the background stays
                            // untinted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                chatsTabBackground.setTint(getResources().getColor(R.color.red));
                            hoverMenu.getSection(0).getTabView().setBackground(chatsTabBackground);
                        }
                            break;
                        case "backup in progress":
                            break;
                        default: {
                            Log.w(TAG, "menu has received the broadcast to update messages from " + chatName);

                            Drawable iconSource;
                            // The optional ICON byte array becomes the chat icon. Without it, a
                            // light-grey tinted tab background is used as the icon instead.
                            byte[] b = intent.getExtras().getByteArray("ICON");
                            if (b != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                                iconSource = new BitmapDrawable(getResources(), bitmap);

                            } else {
                                Log.d(TAG, "icon is null for " + chatName);
                                iconSource = mContext.getResources().getDrawable(R.drawable.tab_background);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    iconSource.setTint(getResources().getColor(R.color.lightgrey));
                            }
                            // The lookup uses the original chat name, not the lowered and trimmed
                            // form used by the switch, and it matches the id that addNewTab gave
                            // the section.
                            HoverMenu.Section section = hoverMenu.getSection(new HoverMenu.SectionId(chatName));
                            // An unknown chat gets a new tab. A known chat keeps its tab and only
                            // reloads its message list.
                            if (section == null) {
                                addNewTab(iconSource, chatName);
                            } else
                                ((HelixDevMessageListScreen) section.getContent().getView()).updateMessageList("message_event");

                        }
                        break;

                    }

                }else if(intent.getAction().equalsIgnoreCase(MainActivity.SET_ACTIVE_TAB)){
                    String chatName = intent.getExtras().getString("CHAT_NAME");
                    setActiveTab(chatName);

                }else{
                    // Speech events use the lower-case "chatName" extra written by the
                    // voice-record intent, not "CHAT_NAME". A chat without a tab is ignored.
                    String chatName = intent.getExtras().getString("chatName");
                    // A speech event for a chat that has no tab returns early without touching any
                    // screen.
                    HoverMenu.Section section = hoverMenu.getSection(new HoverMenu.SectionId(chatName));
                    if (section == null) return;
                    HelixDevMessageListScreen helixDevMessageListScreen = (HelixDevMessageListScreen) section.getContent().getView();
                    String action = intent.getAction();

                    Log.d(TAG, "speech to text event for " + chatName + "action = " + action);

                    if (action.equals(MainActivity.SPEECH_TO_TEXT_RESULT)){
                        if (intent.hasExtra("result")){
                            // A delayed send needs the result extra. The screen puts the text in
                            // its box and sends it two seconds later unless the user intervenes.
                            helixDevMessageListScreen.sendResponseWithDelay(intent.getExtras().getString("result"));
                        }

                    }else if (action.equals(MainActivity.SPEECH_TO_TEXT_READY)){
                        helixDevMessageListScreen.showRecording();
                    }else if (action.equals(MainActivity.SPEECH_TO_TEXT_EOS)){
                        // End of speech and error both put the screen back to the idle mic
                        // animation.
                        helixDevMessageListScreen.stopRecording();
                    }else if(action.equals(MainActivity.SPEECH_TO_TEXT_ERROR)){
                        helixDevMessageListScreen.stopRecording();
                    }
                }
            }
        };
    }


    @Override
    public void onDestroy() {
        // Unregisters before the superclass tears down, pairing with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();

    }

    @Override
    protected void onHoverMenuLaunched(@NonNull Intent intent, @NonNull HoverView hoverView) {
        Log.d(TAG, "on hover menu launched");

        // Each launch builds a new menu, and its constructor appends another all-active-chats
        // section to mSections.
        hoverMenu = createHoverMenu();
        this.hoverView = hoverView;

        // This listener's only job is to keep hoverViewExpanded matching the view's state.
        hoverView.addOnExpandAndCollapseListener(new HoverView.Listener() {
            @Override
            public void onExpanding() {

            }

            @Override
            public void onExpanded() {
                hoverViewExpanded = true;
            }

            @Override
            public void onCollapsing() {

            }

            @Override
            public void onCollapsed() {
                hoverViewExpanded = false;
            }

            @Override
            public void onClosing() {

            }

            @Override
            public void onClosed() {
                hoverViewExpanded = false;
            }
        });
        hoverView.setMenu(hoverMenu);

        hoverView.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {
                Log.d(TAG, "on exit");


            }
        });
        // The menu starts collapsed.
        hoverView.collapse();

    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d(TAG,"on start service");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d(TAG,"on stop service");
        return super.stopService(name);
    }

    private HoverMenu createHoverMenu() {
        return new MultiSectionHoverMenu(getApplicationContext());
    }

    @NonNull
    @Override
    protected Context getContextForHoverMenu() {
        // Menu views are inflated with AppTheme applied over the service context.
        return new ContextThemeWrapper(this, R.style.AppTheme);
    }

    public void setActiveTab(String chatName) {
        Log.d(TAG, "set active tab = " + chatName);
        // Uses the same name-based SectionId lookup as the receiver. An unknown chat only shows a
        // short toast.
        HoverMenu.Section section = hoverMenu.getSection(new HoverMenu.SectionId(chatName));
        if (section != null) {
            Log.d(TAG, "section is not null");
            ((HelixDevTabView) section.getTabView()).setActive();

        } else {
            Toast.makeText(mContext, "Tab for this chat not found!", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Builds a message screen and a tab for chatName, then appends them as one section. When the
     * list already holds MAX_CHAT_HEADS sections, index 1 (the oldest chat tab) is removed first,
     * so index 0 stays the all-active-chats section. For example, with sections [all, A, B, C],
     * adding D removes A and gives [all, B, C, D].
     */
    public void addNewTab(Drawable iconSource, String chatName) {
        Log.d(TAG, "adding new tab with id = " + chatName);
        //Limit on chat heads
        if (mSections.size() >= MAX_CHAT_HEADS)
            mSections.remove(1);

        //Index 0 will always be the active chats tab
        HelixDevMessageListScreen messageListScreen = new HelixDevMessageListScreen(mContext, chatName, iconSource);
        // The screen received the original icon. Only the tab below gets the resized copy.
        messageListScreen.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // A fresh tab background drawable is loaded for each tab, so tinting it white does not
        // affect the tabs tinted elsewhere.
        Drawable tabBackground = mContext.getResources().getDrawable(R.drawable.tab_background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabBackground.setTint(getResources().getColor(R.color.white));

        iconSource = HelixDevUtils.resize(mContext,iconSource);

        HelixDevTabView tabView = new HelixDevTabView(mContext, tabBackground, iconSource, chatName);
        int dp = 8;
        // Converts 8 dp to pixels for the display density, e.g. 16 px at density 2.0. On API 21
        // and later this becomes the tab's elevation.
        int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabView.setElevation(dimensionInPx);

        HoverMenu.SectionId id = new HoverMenu.SectionId(chatName);

        // The SectionId equals the chat name, which is how the receiver and setActiveTab find this
        // section later.
        HoverMenu.Section section = new HoverMenu.Section(id, tabView, messageListScreen);

        mSections.add(section);
        // Tells the hover view that the section list changed, so it re-reads the sections through
        // the menu's getters.
        hoverMenu.notifyMenuChanged();
    }


    /**
     * Hover menu with no list of its own: every section query reads the outer mSections.
     */
    private class MultiSectionHoverMenu extends HoverMenu {
        private Context mContext;

        private MultiSectionHoverMenu(Context context) {
            mContext = context;
            // Besides building the menu, this constructor sets the outer helixDevChatViewScreen
            // and appends section 0.
            helixDevChatViewScreen = new HelixDevChatViewScreen(mContext);
            helixDevChatViewScreen.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            Drawable defaultIcon = getResources().getDrawable(R.mipmap.icon_round);
            Drawable defaultBackground = mContext.getResources().getDrawable(R.drawable.bg_transparent);

            // The tab label all_chats differs from the section id all_active_chats used for
            // lookups.
            HelixDevTabView defaultTabView = new HelixDevTabView(mContext, defaultBackground, defaultIcon, "all_chats");

            Section section = new Section(new SectionId("all_active_chats"), defaultTabView, helixDevChatViewScreen);
            mSections.add(section);
        }

        @NonNull
        @Override
        public String getId() {
            // The menu id is the service's log tag.
            return TAG;
        }

        @Override
        public int getSectionCount() {
            return mSections.size();
        }

        @Override
        public Section getSection(int index) {
            Log.d(TAG, "mSections length = " + mSections.size() + " & index = " + index);
            // An index past the end returns null instead of throwing.
            if (index < mSections.size()) {
                return mSections.get(index);

            } else {
                return null;
            }
        }

        @Override
        public int getSectionIndex(@NonNull Section section) {
            return super.getSectionIndex(section);
        }

        @Override
        public Section getSection(@NonNull SectionId sectionId) {
            for (Section section : mSections) {
                // Linear scan comparing SectionIds. The first match wins, and null means no tab
                // has that name.
                if (section.getId().equals(sectionId)) {
                    return section;
                }
            }
            return null;
        }


        @NonNull
        @Override
        public List<Section> getSections() {
            // Returns a copy, so callers cannot add or remove sections in mSections.
            return new ArrayList<>(mSections);
        }
    }

}
