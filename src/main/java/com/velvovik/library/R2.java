/*
 * Declares integer resource IDs as compile-time constants, sorted into nested holder classes by
 * resource type: array, attr, bool, color, dimen, drawable, id, integer and string. No method runs
 * here. A caller reads a field such as R2.string.cancel and passes the number to an Android API,
 * which looks that ID up in the packaged resource table and returns the value that fits the
 * current configuration. Every field is a static final int with a literal initialiser, so Java
 * treats it as a constant expression: it can appear in annotation arguments and switch case
 * labels, and javac copies the number into every class that reads it. Within each holder the
 * values climb by one from field to field in declaration order, and that order follows the field
 * names, not what the resources mean.
 */
package com.velvovik.library;

import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

/**
 * Every member is static, so nothing here needs an instance, and the class is final with no
 * instance state. By the Java rules for constant variables, a read such as R2.id.toolbar in other
 * code compiles to the literal number. That read does not load or initialise R2 or any of its
 * nested holders.
 */
public final class R2 {
    public static final class array {
        /**
         * First array ID. The holder's values run 2130903041, 2130903042, 2130903043 and
         * 2130903044 in declaration order, so the four fields are distinct and any of them can
         * share one switch as case labels without a duplicate-label error.
         */
        @ArrayRes
        public static final int imagepicker_takephoto = 2130903041;
        @ArrayRes
        public static final int pref_camera_picturesize_entryvalues = 2130903042;
        /**
         * A separate resource from the five string IDs in the string holder whose names begin
         * pref_camera_whitebalance_entry_. This one is read through an array reader, those through
         * Context.getString. The differing annotations let lint flag a swap between them.
         */
        @ArrayRes
        public static final int pref_camera_whitebalance_entryvalues = 2130903043;
        /**
         * Because the literal is inlined, a class compiled with case R2.array.upload_file_type
         * keeps comparing against 2130903044. Editing the number on this line changes nothing in
         * that class until it is compiled again, so every user of a changed value needs a rebuild.
         */
        @ArrayRes
        public static final int upload_file_type = 2130903044;
    }

    /**
     * IDs of theme and style attributes. An attribute ID names a slot, not a value. The value
     * comes from the current theme or from a style, for example through Theme.resolveAttribute
     * into a TypedValue or through Context.obtainStyledAttributes. The same ID can therefore
     * resolve differently under two themes, and passing it straight to a reader such as getColor
     * does not go through any theme.
     */
    public static final class attr {
        /**
         * First attr ID, 2130968577. The holder ends at windowNoTitle with 2130969079, so its 503
         * fields span 502 and take one step each. The name starts with a capital letter, and Java
         * field names are case-sensitive, so no lowercase spelling reaches this field.
         */
        @AttrRes
        public static final int SwipeBackLayoutStyle = 2130968577;
        @AttrRes
        public static final int actionBarDivider = 2130968578;
        @AttrRes
        public static final int actionBarItemBackground = 2130968579;
        @AttrRes
        public static final int actionBarPopupTheme = 2130968580;
        @AttrRes
        public static final int actionBarSize = 2130968581;
        @AttrRes
        public static final int actionBarSplitStyle = 2130968582;
        @AttrRes
        public static final int actionBarStyle = 2130968583;
        @AttrRes
        public static final int actionBarTabBarStyle = 2130968584;
        @AttrRes
        public static final int actionBarTabStyle = 2130968585;
        @AttrRes
        public static final int actionBarTabTextStyle = 2130968586;
        @AttrRes
        public static final int actionBarTheme = 2130968587;
        @AttrRes
        public static final int actionBarWidgetTheme = 2130968588;
        @AttrRes
        public static final int actionButtonStyle = 2130968589;
        @AttrRes
        public static final int actionDropDownStyle = 2130968590;
        @AttrRes
        public static final int actionLayout = 2130968591;
        @AttrRes
        public static final int actionMenuTextAppearance = 2130968592;
        @AttrRes
        public static final int actionMenuTextColor = 2130968593;
        @AttrRes
        public static final int actionModeBackground = 2130968594;
        @AttrRes
        public static final int actionModeCloseButtonStyle = 2130968595;
        @AttrRes
        public static final int actionModeCloseDrawable = 2130968596;
        @AttrRes
        public static final int actionModeCopyDrawable = 2130968597;
        @AttrRes
        public static final int actionModeCutDrawable = 2130968598;
        @AttrRes
        public static final int actionModeFindDrawable = 2130968599;
        @AttrRes
        public static final int actionModePasteDrawable = 2130968600;
        @AttrRes
        public static final int actionModePopupWindowStyle = 2130968601;
        @AttrRes
        public static final int actionModeSelectAllDrawable = 2130968602;
        @AttrRes
        public static final int actionModeShareDrawable = 2130968603;
        @AttrRes
        public static final int actionModeSplitBackground = 2130968604;
        @AttrRes
        public static final int actionModeStyle = 2130968605;
        @AttrRes
        public static final int actionModeWebSearchDrawable = 2130968606;
        @AttrRes
        public static final int actionOverflowButtonStyle = 2130968607;
        @AttrRes
        public static final int actionOverflowMenuStyle = 2130968608;
        @AttrRes
        public static final int actionProviderClass = 2130968609;
        @AttrRes
        public static final int actionViewClass = 2130968610;
        @AttrRes
        public static final int activityChooserViewStyle = 2130968611;
        @AttrRes
        public static final int alertDialogButtonGroupStyle = 2130968612;
        @AttrRes
        public static final int alertDialogCenterButtons = 2130968613;
        @AttrRes
        public static final int alertDialogStyle = 2130968614;
        @AttrRes
        public static final int alertDialogTheme = 2130968615;
        @AttrRes
        public static final int allowStacking = 2130968616;
        @AttrRes
        public static final int alpha = 2130968617;
        @AttrRes
        public static final int alphabeticModifiers = 2130968618;
        @AttrRes
        public static final int arrowHeadLength = 2130968619;
        @AttrRes
        public static final int arrowShaftLength = 2130968620;
        @AttrRes
        public static final int autoCompleteTextViewStyle = 2130968621;
        @AttrRes
        public static final int autoSizeMaxTextSize = 2130968622;
        @AttrRes
        public static final int autoSizeMinTextSize = 2130968623;
        @AttrRes
        public static final int autoSizePresetSizes = 2130968624;
        @AttrRes
        public static final int autoSizeStepGranularity = 2130968625;
        @AttrRes
        public static final int autoSizeTextType = 2130968626;
        @AttrRes
        public static final int background = 2130968627;
        @AttrRes
        public static final int backgroundDrawable = 2130968628;
        @AttrRes
        public static final int backgroundSplit = 2130968629;
        @AttrRes
        public static final int backgroundStacked = 2130968630;
        @AttrRes
        public static final int backgroundTint = 2130968631;
        @AttrRes
        public static final int backgroundTintMode = 2130968632;
        @AttrRes
        public static final int barLength = 2130968633;
        @AttrRes
        public static final int behavior_autoHide = 2130968634;
        @AttrRes
        public static final int behavior_hideable = 2130968635;
        @AttrRes
        public static final int behavior_overlapTop = 2130968636;
        @AttrRes
        public static final int behavior_peekHeight = 2130968637;
        @AttrRes
        public static final int behavior_skipCollapsed = 2130968638;
        @AttrRes
        public static final int borderWidth = 2130968639;
        @AttrRes
        public static final int borderlessButtonStyle = 2130968640;
        @AttrRes
        public static final int bottomSheetDialogTheme = 2130968641;
        @AttrRes
        public static final int bottomSheetStyle = 2130968642;
        @AttrRes
        public static final int bs_bottomSheetStyle = 2130968643;
        @AttrRes
        public static final int bs_closeDrawable = 2130968644;
        @AttrRes
        public static final int bs_collapseListIcons = 2130968645;
        @AttrRes
        public static final int bs_dialogBackground = 2130968646;
        @AttrRes
        public static final int bs_dividerColor = 2130968647;
        @AttrRes
        public static final int bs_gridItemLayout = 2130968648;
        @AttrRes
        public static final int bs_gridItemTitleTextAppearance = 2130968649;
        @AttrRes
        public static final int bs_headerLayout = 2130968650;
        @AttrRes
        public static final int bs_listItemLayout = 2130968651;
        @AttrRes
        public static final int bs_listItemTitleTextAppearance = 2130968652;
        @AttrRes
        public static final int bs_listStyle = 2130968653;
        @AttrRes
        public static final int bs_moreDrawable = 2130968654;
        @AttrRes
        public static final int bs_moreText = 2130968655;
        @AttrRes
        public static final int bs_numColumns = 2130968656;
        @AttrRes
        public static final int bs_titleTextAppearance = 2130968657;
        @AttrRes
        public static final int buttonBarButtonStyle = 2130968658;
        @AttrRes
        public static final int buttonBarNegativeButtonStyle = 2130968659;
        @AttrRes
        public static final int buttonBarNeutralButtonStyle = 2130968660;
        @AttrRes
        public static final int buttonBarPositiveButtonStyle = 2130968661;
        @AttrRes
        public static final int buttonBarStyle = 2130968662;
        @AttrRes
        public static final int buttonGravity = 2130968663;
        @AttrRes
        public static final int buttonPanelSideLayout = 2130968664;
        @AttrRes
        public static final int buttonStyle = 2130968665;
        @AttrRes
        public static final int buttonStyleSmall = 2130968666;
        @AttrRes
        public static final int buttonTint = 2130968667;
        @AttrRes
        public static final int buttonTintMode = 2130968668;
        @AttrRes
        public static final int cacheColorHint = 2130968669;
        @AttrRes
        public static final int camera_id = 2130968670;
        @AttrRes
        public static final int checkboxStyle = 2130968671;
        @AttrRes
        public static final int checkedTextViewStyle = 2130968672;
        @AttrRes
        public static final int closeIcon = 2130968673;
        @AttrRes
        public static final int closeItemLayout = 2130968674;
        @AttrRes
        public static final int collapseContentDescription = 2130968675;
        @AttrRes
        public static final int collapseIcon = 2130968676;
        @AttrRes
        public static final int collapsedTitleGravity = 2130968677;
        @AttrRes
        public static final int collapsedTitleTextAppearance = 2130968678;
        @AttrRes
        public static final int color = 2130968679;
        /**
         * The color holder also declares colorAccent, as 2131099705. This attr field is 2130968680
         * and names the theme slot, not a fixed color. The holder in front of the name decides
         * which one a call gets, so a code change that drops or swaps the holder qualifier changes
         * the lookup silently.
         */
        @AttrRes
        public static final int colorAccent = 2130968680;
        @AttrRes
        public static final int colorBackgroundFloating = 2130968681;
        @AttrRes
        public static final int colorButtonNormal = 2130968682;
        @AttrRes
        public static final int colorChecked = 2130968683;
        @AttrRes
        public static final int colorControlActivated = 2130968684;
        @AttrRes
        public static final int colorControlHighlight = 2130968685;
        @AttrRes
        public static final int colorControlNormal = 2130968686;
        @AttrRes
        public static final int colorError = 2130968687;
        /**
         * Counterpart of color.colorPrimary, which is 2131099706. This field, 2130968688, has to
         * be resolved against a theme, while the color holder's field is read directly with
         * ContextCompat.getColor.
         */
        @AttrRes
        public static final int colorPrimary = 2130968688;
        /**
         * Counterpart of color.colorPrimaryDark (2131099707). The two numbers differ, so code
         * comparing an attr ID against a color ID never finds them equal even though the names
         * match.
         */
        @AttrRes
        public static final int colorPrimaryDark = 2130968689;
        @AttrRes
        public static final int colorSwitchThumbNormal = 2130968690;
        @AttrRes
        public static final int colorUnChecked = 2130968691;
        /**
         * The id holder also declares columnWidth, as 2131492943; this field is 2130968692. If
         * code uses import static for both R2.attr.* and R2.id.*, the bare name columnWidth
         * becomes ambiguous and fails to compile, so such code must keep the holder qualifier.
         */
        @AttrRes
        public static final int columnWidth = 2130968692;
        @AttrRes
        public static final int commitIcon = 2130968693;
        @AttrRes
        public static final int constraintSet = 2130968694;
        @AttrRes
        public static final int contentDescription = 2130968695;
        @AttrRes
        public static final int contentInsetEnd = 2130968696;
        @AttrRes
        public static final int contentInsetEndWithActions = 2130968697;
        @AttrRes
        public static final int contentInsetLeft = 2130968698;
        @AttrRes
        public static final int contentInsetRight = 2130968699;
        @AttrRes
        public static final int contentInsetStart = 2130968700;
        @AttrRes
        public static final int contentInsetStartWithNavigation = 2130968701;
        @AttrRes
        public static final int contentScrim = 2130968702;
        @AttrRes
        public static final int controlBackground = 2130968703;
        @AttrRes
        public static final int counterEnabled = 2130968704;
        @AttrRes
        public static final int counterMaxLength = 2130968705;
        @AttrRes
        public static final int counterOverflowTextAppearance = 2130968706;
        @AttrRes
        public static final int counterTextAppearance = 2130968707;
        @AttrRes
        public static final int cropBorderColor = 2130968708;
        @AttrRes
        public static final int cropBorderWidth = 2130968709;
        @AttrRes
        public static final int cropFocusHeight = 2130968710;
        @AttrRes
        public static final int cropFocusWidth = 2130968711;
        @AttrRes
        public static final int cropMaskColor = 2130968712;
        @AttrRes
        public static final int cropStyle = 2130968713;
        @AttrRes
        public static final int customNavigationLayout = 2130968714;
        @AttrRes
        public static final int defaultQueryHint = 2130968715;
        @AttrRes
        public static final int dialogPreferredPadding = 2130968716;
        @AttrRes
        public static final int dialogTheme = 2130968717;
        @AttrRes
        public static final int displayOptions = 2130968718;
        @AttrRes
        public static final int divider = 2130968719;
        @AttrRes
        public static final int dividerHorizontal = 2130968720;
        @AttrRes
        public static final int dividerPadding = 2130968721;
        @AttrRes
        public static final int dividerVertical = 2130968722;
        @AttrRes
        public static final int dividerWidth = 2130968723;
        @AttrRes
        public static final int drawSelectorOnTop = 2130968724;
        @AttrRes
        public static final int drawableSize = 2130968725;
        @AttrRes
        public static final int drawerArrowStyle = 2130968726;
        @AttrRes
        public static final int dropDownListViewStyle = 2130968727;
        @AttrRes
        public static final int dropdownListPreferredItemHeight = 2130968728;
        @AttrRes
        public static final int edge_flag = 2130968729;
        @AttrRes
        public static final int edge_size = 2130968730;
        @AttrRes
        public static final int editTextBackground = 2130968731;
        @AttrRes
        public static final int editTextColor = 2130968732;
        @AttrRes
        public static final int editTextStyle = 2130968733;
        @AttrRes
        public static final int elevation = 2130968734;
        @AttrRes
        public static final int errorEnabled = 2130968735;
        @AttrRes
        public static final int errorTextAppearance = 2130968736;
        @AttrRes
        public static final int expandActivityOverflowButtonDrawable = 2130968737;
        /**
         * The id holder also has a field named expanded (2131492975). This attr one is 2130968738.
         * Only the holder qualifier tells them apart.
         */
        @AttrRes
        public static final int expanded = 2130968738;
        @AttrRes
        public static final int expandedTitleGravity = 2130968739;
        @AttrRes
        public static final int expandedTitleMargin = 2130968740;
        @AttrRes
        public static final int expandedTitleMarginBottom = 2130968741;
        @AttrRes
        public static final int expandedTitleMarginEnd = 2130968742;
        @AttrRes
        public static final int expandedTitleMarginStart = 2130968743;
        @AttrRes
        public static final int expandedTitleMarginTop = 2130968744;
        @AttrRes
        public static final int expandedTitleTextAppearance = 2130968745;
        @AttrRes
        public static final int fabSize = 2130968746;
        @AttrRes
        public static final int fastScrollEnabled = 2130968747;
        @AttrRes
        public static final int fastScrollHorizontalThumbDrawable = 2130968748;
        @AttrRes
        public static final int fastScrollHorizontalTrackDrawable = 2130968749;
        @AttrRes
        public static final int fastScrollVerticalThumbDrawable = 2130968750;
        @AttrRes
        public static final int fastScrollVerticalTrackDrawable = 2130968751;
        @AttrRes
        public static final int font = 2130968752;
        @AttrRes
        public static final int fontFamily = 2130968753;
        @AttrRes
        public static final int fontProviderAuthority = 2130968754;
        @AttrRes
        public static final int fontProviderCerts = 2130968755;
        @AttrRes
        public static final int fontProviderFetchStrategy = 2130968756;
        @AttrRes
        public static final int fontProviderFetchTimeout = 2130968757;
        @AttrRes
        public static final int fontProviderPackage = 2130968758;
        @AttrRes
        public static final int fontProviderQuery = 2130968759;
        @AttrRes
        public static final int fontStyle = 2130968760;
        @AttrRes
        public static final int fontWeight = 2130968761;
        @AttrRes
        public static final int foregroundInsidePadding = 2130968762;
        @AttrRes
        public static final int gapBetweenBars = 2130968763;
        @AttrRes
        public static final int goIcon = 2130968764;
        @AttrRes
        public static final int gravity = 2130968765;
        @AttrRes
        public static final int gridViewStyle = 2130968766;
        @AttrRes
        public static final int headerLayout = 2130968767;
        /**
         * Holds the attribute ID 2130968768, not a height. A size only appears after the attribute
         * is resolved through a theme or style, and then through TypedValue or TypedArray
         * dimension readers that apply screen density.
         */
        @AttrRes
        public static final int height = 2130968768;
        @AttrRes
        public static final int hideOnContentScroll = 2130968769;
        @AttrRes
        public static final int hintAnimationEnabled = 2130968770;
        @AttrRes
        public static final int hintEnabled = 2130968771;
        @AttrRes
        public static final int hintTextAppearance = 2130968772;
        @AttrRes
        public static final int homeAsUpIndicator = 2130968773;
        @AttrRes
        public static final int homeLayout = 2130968774;
        @AttrRes
        public static final int horizontalSpacing = 2130968775;
        /**
         * Shares its name with id.icon (2131492993). This attr ID is 2130968776. Code that finds
         * views by ID must use the id holder's field, because findViewById with this number looks
         * for a view carrying 2130968776.
         */
        @AttrRes
        public static final int icon = 2130968776;
        @AttrRes
        public static final int iconTint = 2130968777;
        @AttrRes
        public static final int iconTintMode = 2130968778;
        @AttrRes
        public static final int iconifiedByDefault = 2130968779;
        @AttrRes
        public static final int imageButtonStyle = 2130968780;
        @AttrRes
        public static final int indeterminateProgressStyle = 2130968781;
        @AttrRes
        public static final int initialActivityCount = 2130968782;
        @AttrRes
        public static final int innerPadding = 2130968783;
        @AttrRes
        public static final int insetForeground = 2130968784;
        @AttrRes
        public static final int isChecked = 2130968785;
        @AttrRes
        public static final int isLightTheme = 2130968786;
        @AttrRes
        public static final int itemBackground = 2130968787;
        @AttrRes
        public static final int itemIconTint = 2130968788;
        @AttrRes
        public static final int itemPadding = 2130968789;
        @AttrRes
        public static final int itemTextAppearance = 2130968790;
        @AttrRes
        public static final int itemTextColor = 2130968791;
        @AttrRes
        public static final int keylines = 2130968792;
        @AttrRes
        public static final int layout = 2130968793;
        @AttrRes
        public static final int layoutManager = 2130968794;
        @AttrRes
        public static final int layout_anchor = 2130968795;
        @AttrRes
        public static final int layout_anchorGravity = 2130968796;
        @AttrRes
        public static final int layout_behavior = 2130968797;
        @AttrRes
        public static final int layout_collapseMode = 2130968798;
        @AttrRes
        public static final int layout_collapseParallaxMultiplier = 2130968799;
        @AttrRes
        public static final int layout_constraintBaseline_creator = 2130968800;
        @AttrRes
        public static final int layout_constraintBaseline_toBaselineOf = 2130968801;
        @AttrRes
        public static final int layout_constraintBottom_creator = 2130968802;
        @AttrRes
        public static final int layout_constraintBottom_toBottomOf = 2130968803;
        @AttrRes
        public static final int layout_constraintBottom_toTopOf = 2130968804;
        @AttrRes
        public static final int layout_constraintDimensionRatio = 2130968805;
        @AttrRes
        public static final int layout_constraintEnd_toEndOf = 2130968806;
        @AttrRes
        public static final int layout_constraintEnd_toStartOf = 2130968807;
        @AttrRes
        public static final int layout_constraintGuide_begin = 2130968808;
        @AttrRes
        public static final int layout_constraintGuide_end = 2130968809;
        @AttrRes
        public static final int layout_constraintGuide_percent = 2130968810;
        @AttrRes
        public static final int layout_constraintHeight_default = 2130968811;
        @AttrRes
        public static final int layout_constraintHeight_max = 2130968812;
        @AttrRes
        public static final int layout_constraintHeight_min = 2130968813;
        @AttrRes
        public static final int layout_constraintHorizontal_bias = 2130968814;
        @AttrRes
        public static final int layout_constraintHorizontal_chainStyle = 2130968815;
        @AttrRes
        public static final int layout_constraintHorizontal_weight = 2130968816;
        @AttrRes
        public static final int layout_constraintLeft_creator = 2130968817;
        @AttrRes
        public static final int layout_constraintLeft_toLeftOf = 2130968818;
        @AttrRes
        public static final int layout_constraintLeft_toRightOf = 2130968819;
        @AttrRes
        public static final int layout_constraintRight_creator = 2130968820;
        @AttrRes
        public static final int layout_constraintRight_toLeftOf = 2130968821;
        @AttrRes
        public static final int layout_constraintRight_toRightOf = 2130968822;
        @AttrRes
        public static final int layout_constraintStart_toEndOf = 2130968823;
        @AttrRes
        public static final int layout_constraintStart_toStartOf = 2130968824;
        @AttrRes
        public static final int layout_constraintTop_creator = 2130968825;
        @AttrRes
        public static final int layout_constraintTop_toBottomOf = 2130968826;
        @AttrRes
        public static final int layout_constraintTop_toTopOf = 2130968827;
        @AttrRes
        public static final int layout_constraintVertical_bias = 2130968828;
        @AttrRes
        public static final int layout_constraintVertical_chainStyle = 2130968829;
        @AttrRes
        public static final int layout_constraintVertical_weight = 2130968830;
        @AttrRes
        public static final int layout_constraintWidth_default = 2130968831;
        @AttrRes
        public static final int layout_constraintWidth_max = 2130968832;
        @AttrRes
        public static final int layout_constraintWidth_min = 2130968833;
        @AttrRes
        public static final int layout_dodgeInsetEdges = 2130968834;
        @AttrRes
        public static final int layout_editor_absoluteX = 2130968835;
        @AttrRes
        public static final int layout_editor_absoluteY = 2130968836;
        @AttrRes
        public static final int layout_goneMarginBottom = 2130968837;
        @AttrRes
        public static final int layout_goneMarginEnd = 2130968838;
        @AttrRes
        public static final int layout_goneMarginLeft = 2130968839;
        @AttrRes
        public static final int layout_goneMarginRight = 2130968840;
        @AttrRes
        public static final int layout_goneMarginStart = 2130968841;
        @AttrRes
        public static final int layout_goneMarginTop = 2130968842;
        @AttrRes
        public static final int layout_insetEdge = 2130968843;
        @AttrRes
        public static final int layout_keyline = 2130968844;
        @AttrRes
        public static final int layout_optimizationLevel = 2130968845;
        @AttrRes
        public static final int layout_scrollFlags = 2130968846;
        @AttrRes
        public static final int layout_scrollInterpolator = 2130968847;
        @AttrRes
        public static final int listChoiceBackgroundIndicator = 2130968848;
        @AttrRes
        public static final int listDividerAlertDialog = 2130968849;
        @AttrRes
        public static final int listItemLayout = 2130968850;
        @AttrRes
        public static final int listLayout = 2130968851;
        @AttrRes
        public static final int listMenuViewStyle = 2130968852;
        @AttrRes
        public static final int listPopupWindowStyle = 2130968853;
        @AttrRes
        public static final int listPreferredItemHeight = 2130968854;
        @AttrRes
        public static final int listPreferredItemHeightLarge = 2130968855;
        @AttrRes
        public static final int listPreferredItemHeightSmall = 2130968856;
        @AttrRes
        public static final int listPreferredItemPaddingLeft = 2130968857;
        @AttrRes
        public static final int listPreferredItemPaddingRight = 2130968858;
        @AttrRes
        public static final int listSelector = 2130968859;
        @AttrRes
        public static final int logo = 2130968860;
        @AttrRes
        public static final int logoDescription = 2130968861;
        @AttrRes
        public static final int maxActionInlineWidth = 2130968862;
        @AttrRes
        public static final int maxButtonHeight = 2130968863;
        /**
         * The attr names beginning md_ are separate from the md_ entries in the color, dimen,
         * drawable and id holders. Each holder numbers its own fields, so a matching suffix never
         * implies a matching value.
         */
        @AttrRes
        public static final int md_background_color = 2130968864;
        @AttrRes
        public static final int md_btn_negative_selector = 2130968865;
        @AttrRes
        public static final int md_btn_neutral_selector = 2130968866;
        @AttrRes
        public static final int md_btn_positive_selector = 2130968867;
        @AttrRes
        public static final int md_btn_ripple_color = 2130968868;
        @AttrRes
        public static final int md_btn_stacked_selector = 2130968869;
        @AttrRes
        public static final int md_btnstacked_gravity = 2130968870;
        @AttrRes
        public static final int md_buttons_gravity = 2130968871;
        @AttrRes
        public static final int md_content_color = 2130968872;
        @AttrRes
        public static final int md_content_gravity = 2130968873;
        @AttrRes
        public static final int md_dark_theme = 2130968874;
        @AttrRes
        public static final int md_divider = 2130968875;
        @AttrRes
        public static final int md_divider_color = 2130968876;
        /**
         * Same name as id.md_icon, which is 2131493044. This field is 2130968877 and resolves only
         * through a theme or style.
         */
        @AttrRes
        public static final int md_icon = 2130968877;
        @AttrRes
        public static final int md_icon_limit_icon_to_default_size = 2130968878;
        /**
         * The dimen holder also declares md_icon_max_size, as 2131230914. That field is read
         * directly with getDimensionPixelSize, while this attr field (2130968879) must first be
         * resolved through a theme.
         */
        @AttrRes
        public static final int md_icon_max_size = 2130968879;
        @AttrRes
        public static final int md_item_color = 2130968880;
        @AttrRes
        public static final int md_items_gravity = 2130968881;
        @AttrRes
        public static final int md_link_color = 2130968882;
        @AttrRes
        public static final int md_list_selector = 2130968883;
        @AttrRes
        public static final int md_medium_font = 2130968884;
        @AttrRes
        public static final int md_negative_color = 2130968885;
        @AttrRes
        public static final int md_neutral_color = 2130968886;
        @AttrRes
        public static final int md_positive_color = 2130968887;
        @AttrRes
        public static final int md_reduce_padding_no_title_no_buttons = 2130968888;
        @AttrRes
        public static final int md_regular_font = 2130968889;
        @AttrRes
        public static final int md_title_color = 2130968890;
        @AttrRes
        public static final int md_title_gravity = 2130968891;
        @AttrRes
        public static final int md_widget_color = 2130968892;
        @AttrRes
        public static final int measureWithLargestChild = 2130968893;
        @AttrRes
        public static final int menu = 2130968894;
        @AttrRes
        public static final int mpb_determinateCircularProgressStyle = 2130968895;
        @AttrRes
        public static final int mpb_indeterminateTint = 2130968896;
        @AttrRes
        public static final int mpb_indeterminateTintMode = 2130968897;
        @AttrRes
        public static final int mpb_progressBackgroundTint = 2130968898;
        @AttrRes
        public static final int mpb_progressBackgroundTintMode = 2130968899;
        @AttrRes
        public static final int mpb_progressStyle = 2130968900;
        @AttrRes
        public static final int mpb_progressTint = 2130968901;
        @AttrRes
        public static final int mpb_progressTintMode = 2130968902;
        @AttrRes
        public static final int mpb_secondaryProgressTint = 2130968903;
        @AttrRes
        public static final int mpb_secondaryProgressTintMode = 2130968904;
        @AttrRes
        public static final int mpb_setBothDrawables = 2130968905;
        @AttrRes
        public static final int mpb_showProgressBackground = 2130968906;
        @AttrRes
        public static final int mpb_useIntrinsicPadding = 2130968907;
        @AttrRes
        public static final int multiChoiceItemLayout = 2130968908;
        @AttrRes
        public static final int navigationContentDescription = 2130968909;
        @AttrRes
        public static final int navigationIcon = 2130968910;
        @AttrRes
        public static final int navigationMode = 2130968911;
        @AttrRes
        public static final int numColumns = 2130968912;
        @AttrRes
        public static final int numRows = 2130968913;
        @AttrRes
        public static final int numericModifiers = 2130968914;
        @AttrRes
        public static final int overlapAnchor = 2130968915;
        @AttrRes
        public static final int paddingBottomNoButtons = 2130968916;
        @AttrRes
        public static final int paddingEnd = 2130968917;
        @AttrRes
        public static final int paddingStart = 2130968918;
        @AttrRes
        public static final int paddingTopNoTitle = 2130968919;
        @AttrRes
        public static final int panelBackground = 2130968920;
        @AttrRes
        public static final int panelMenuListTheme = 2130968921;
        @AttrRes
        public static final int panelMenuListWidth = 2130968922;
        @AttrRes
        public static final int passwordToggleContentDescription = 2130968923;
        @AttrRes
        public static final int passwordToggleDrawable = 2130968924;
        @AttrRes
        public static final int passwordToggleEnabled = 2130968925;
        @AttrRes
        public static final int passwordToggleTint = 2130968926;
        @AttrRes
        public static final int passwordToggleTintMode = 2130968927;
        @AttrRes
        public static final int popupMenuStyle = 2130968928;
        @AttrRes
        public static final int popupTheme = 2130968929;
        @AttrRes
        public static final int popupWindowStyle = 2130968930;
        @AttrRes
        public static final int preserveIconSpacing = 2130968931;
        @AttrRes
        public static final int pressedTranslationZ = 2130968932;
        @AttrRes
        public static final int progressBarPadding = 2130968933;
        @AttrRes
        public static final int progressBarStyle = 2130968934;
        @AttrRes
        public static final int queryBackground = 2130968935;
        @AttrRes
        public static final int queryHint = 2130968936;
        @AttrRes
        public static final int radioButtonStyle = 2130968937;
        @AttrRes
        public static final int ratingBarStyle = 2130968938;
        @AttrRes
        public static final int ratingBarStyleIndicator = 2130968939;
        @AttrRes
        public static final int ratingBarStyleSmall = 2130968940;
        @AttrRes
        public static final int reverseLayout = 2130968941;
        @AttrRes
        public static final int rippleColor = 2130968942;
        @AttrRes
        public static final int rowHeight = 2130968943;
        @AttrRes
        public static final int scrimAnimationDuration = 2130968944;
        @AttrRes
        public static final int scrimVisibleHeightTrigger = 2130968945;
        @AttrRes
        public static final int scrollDirectionLandscape = 2130968946;
        @AttrRes
        public static final int scrollDirectionPortrait = 2130968947;
        @AttrRes
        public static final int scrollingCache = 2130968948;
        @AttrRes
        public static final int searchHintIcon = 2130968949;
        @AttrRes
        public static final int searchIcon = 2130968950;
        @AttrRes
        public static final int searchViewStyle = 2130968951;
        @AttrRes
        public static final int seekBarStyle = 2130968952;
        @AttrRes
        public static final int selectableItemBackground = 2130968953;
        @AttrRes
        public static final int selectableItemBackgroundBorderless = 2130968954;
        /**
         * The drawable holder has shadow_bottom too, with value 2131296447. This attr field is
         * 2130968955. Passing it to ContextCompat.getDrawable looks up the attr entry, not the
         * drawable resource.
         */
        @AttrRes
        public static final int shadow_bottom = 2130968955;
        /**
         * Matches drawable.shadow_left (2131296449) in name only. This attr ID is 2130968956.
         */
        @AttrRes
        public static final int shadow_left = 2130968956;
        /**
         * Matches drawable.shadow_right (2131296450) in name only. This attr ID is 2130968957, one
         * above shadow_left and two above shadow_bottom, following name order.
         */
        @AttrRes
        public static final int shadow_right = 2130968957;
        @AttrRes
        public static final int showAsAction = 2130968958;
        @AttrRes
        public static final int showDividers = 2130968959;
        @AttrRes
        public static final int showText = 2130968960;
        /**
         * The id holder's showTitle is 2131493130. This attr field is 2130968961. The two cannot
         * be interchanged in findViewById or theme resolution.
         */
        @AttrRes
        public static final int showTitle = 2130968961;
        @AttrRes
        public static final int show_fps = 2130968962;
        @AttrRes
        public static final int singleChoiceItemLayout = 2130968963;
        @AttrRes
        public static final int smoothScrollbar = 2130968964;
        @AttrRes
        public static final int spanCount = 2130968965;
        @AttrRes
        public static final int spinBars = 2130968966;
        @AttrRes
        public static final int spinnerDropDownItemStyle = 2130968967;
        @AttrRes
        public static final int spinnerStyle = 2130968968;
        @AttrRes
        public static final int splitTrack = 2130968969;
        @AttrRes
        public static final int srcCompat = 2130968970;
        @AttrRes
        public static final int stackFromBottom = 2130968971;
        @AttrRes
        public static final int stackFromEnd = 2130968972;
        @AttrRes
        public static final int state_above_anchor = 2130968973;
        @AttrRes
        public static final int state_collapsed = 2130968974;
        @AttrRes
        public static final int state_collapsible = 2130968975;
        @AttrRes
        public static final int statusBarBackground = 2130968976;
        @AttrRes
        public static final int statusBarScrim = 2130968977;
        @AttrRes
        public static final int stretchMode = 2130968978;
        @AttrRes
        public static final int subMenuArrow = 2130968979;
        @AttrRes
        public static final int submitBackground = 2130968980;
        @AttrRes
        public static final int subtitle = 2130968981;
        @AttrRes
        public static final int subtitleTextAppearance = 2130968982;
        @AttrRes
        public static final int subtitleTextColor = 2130968983;
        @AttrRes
        public static final int subtitleTextStyle = 2130968984;
        @AttrRes
        public static final int suggestionRowLayout = 2130968985;
        @AttrRes
        public static final int switchCustomMinWidth = 2130968986;
        @AttrRes
        public static final int switchCustomPadding = 2130968987;
        @AttrRes
        public static final int switchCustomStyle = 2130968988;
        @AttrRes
        public static final int switchDrawable = 2130968989;
        @AttrRes
        public static final int switchMinWidth = 2130968990;
        @AttrRes
        public static final int switchPadding = 2130968991;
        @AttrRes
        public static final int switchStyle = 2130968992;
        @AttrRes
        public static final int switchTextAppearance = 2130968993;
        @AttrRes
        public static final int tabBackground = 2130968994;
        @AttrRes
        public static final int tabContentStart = 2130968995;
        @AttrRes
        public static final int tabGravity = 2130968996;
        @AttrRes
        public static final int tabIndicatorColor = 2130968997;
        @AttrRes
        public static final int tabIndicatorHeight = 2130968998;
        @AttrRes
        public static final int tabMaxWidth = 2130968999;
        @AttrRes
        public static final int tabMinWidth = 2130969000;
        /**
         * Same name as id.tabMode (2131493152). This attr value is 2130969001.
         */
        @AttrRes
        public static final int tabMode = 2130969001;
        @AttrRes
        public static final int tabPadding = 2130969002;
        @AttrRes
        public static final int tabPaddingBottom = 2130969003;
        @AttrRes
        public static final int tabPaddingEnd = 2130969004;
        @AttrRes
        public static final int tabPaddingStart = 2130969005;
        @AttrRes
        public static final int tabPaddingTop = 2130969006;
        @AttrRes
        public static final int tabSelectedTextColor = 2130969007;
        @AttrRes
        public static final int tabTextAppearance = 2130969008;
        @AttrRes
        public static final int tabTextColor = 2130969009;
        @AttrRes
        public static final int textAllCaps = 2130969010;
        @AttrRes
        public static final int textAppearanceLargePopupMenu = 2130969011;
        @AttrRes
        public static final int textAppearanceListItem = 2130969012;
        @AttrRes
        public static final int textAppearanceListItemSecondary = 2130969013;
        @AttrRes
        public static final int textAppearanceListItemSmall = 2130969014;
        @AttrRes
        public static final int textAppearancePopupMenuHeader = 2130969015;
        @AttrRes
        public static final int textAppearanceSearchResultSubtitle = 2130969016;
        @AttrRes
        public static final int textAppearanceSearchResultTitle = 2130969017;
        @AttrRes
        public static final int textAppearanceSmallPopupMenu = 2130969018;
        @AttrRes
        public static final int textColorAlertDialogListItem = 2130969019;
        @AttrRes
        public static final int textColorError = 2130969020;
        @AttrRes
        public static final int textColorSearchUrl = 2130969021;
        @AttrRes
        public static final int textLeft = 2130969022;
        @AttrRes
        public static final int textRight = 2130969023;
        /**
         * Names the theme attribute slot whose ID is 2130969024. It is not a theme resource ID of
         * the kind Context.setTheme expects, and the annotations on both sides let lint flag such
         * a mix-up.
         */
        @AttrRes
        public static final int theme = 2130969024;
        @AttrRes
        public static final int thickness = 2130969025;
        @AttrRes
        public static final int thumbTextPadding = 2130969026;
        @AttrRes
        public static final int thumbTint = 2130969027;
        @AttrRes
        public static final int thumbTintMode = 2130969028;
        @AttrRes
        public static final int tickMark = 2130969029;
        @AttrRes
        public static final int tickMarkTint = 2130969030;
        @AttrRes
        public static final int tickMarkTintMode = 2130969031;
        @AttrRes
        public static final int tint = 2130969032;
        @AttrRes
        public static final int tintMode = 2130969033;
        /**
         * The id holder's title is 2131493163. This attr field is 2130969034, and a static import
         * of both holders would make the bare name title ambiguous.
         */
        @AttrRes
        public static final int title = 2130969034;
        @AttrRes
        public static final int titleEnabled = 2130969035;
        @AttrRes
        public static final int titleMargin = 2130969036;
        @AttrRes
        public static final int titleMarginBottom = 2130969037;
        @AttrRes
        public static final int titleMarginEnd = 2130969038;
        @AttrRes
        public static final int titleMarginStart = 2130969039;
        @AttrRes
        public static final int titleMarginTop = 2130969040;
        @AttrRes
        public static final int titleMargins = 2130969041;
        @AttrRes
        public static final int titleTextAppearance = 2130969042;
        @AttrRes
        public static final int titleTextColor = 2130969043;
        @AttrRes
        public static final int titleTextStyle = 2130969044;
        @AttrRes
        public static final int toolbarId = 2130969045;
        @AttrRes
        public static final int toolbarNavigationButtonStyle = 2130969046;
        @AttrRes
        public static final int toolbarStyle = 2130969047;
        @AttrRes
        public static final int tooltipForegroundColor = 2130969048;
        @AttrRes
        public static final int tooltipFrameBackground = 2130969049;
        @AttrRes
        public static final int tooltipText = 2130969050;
        @AttrRes
        public static final int track = 2130969051;
        @AttrRes
        public static final int trackTint = 2130969052;
        @AttrRes
        public static final int trackTintMode = 2130969053;
        @AttrRes
        public static final int transcriptMode = 2130969054;
        @AttrRes
        public static final int umanoAnchorPoint = 2130969055;
        @AttrRes
        public static final int umanoClipPanel = 2130969056;
        @AttrRes
        public static final int umanoDragView = 2130969057;
        @AttrRes
        public static final int umanoFadeColor = 2130969058;
        @AttrRes
        public static final int umanoFlingVelocity = 2130969059;
        @AttrRes
        public static final int umanoInitialState = 2130969060;
        @AttrRes
        public static final int umanoOverlay = 2130969061;
        @AttrRes
        public static final int umanoPanelHeight = 2130969062;
        @AttrRes
        public static final int umanoParallaxOffset = 2130969063;
        @AttrRes
        public static final int umanoScrollInterpolator = 2130969064;
        @AttrRes
        public static final int umanoScrollableView = 2130969065;
        @AttrRes
        public static final int umanoShadowHeight = 2130969066;
        @AttrRes
        public static final int useCompatPadding = 2130969067;
        @AttrRes
        public static final int verticalSpacing = 2130969068;
        @AttrRes
        public static final int voiceIcon = 2130969069;
        @AttrRes
        public static final int windowActionBar = 2130969070;
        @AttrRes
        public static final int windowActionBarOverlay = 2130969071;
        @AttrRes
        public static final int windowActionModeOverlay = 2130969072;
        @AttrRes
        public static final int windowFixedHeightMajor = 2130969073;
        @AttrRes
        public static final int windowFixedHeightMinor = 2130969074;
        @AttrRes
        public static final int windowFixedWidthMajor = 2130969075;
        @AttrRes
        public static final int windowFixedWidthMinor = 2130969076;
        @AttrRes
        public static final int windowMinWidthMajor = 2130969077;
        @AttrRes
        public static final int windowMinWidthMinor = 2130969078;
        /**
         * Last attr ID, 2130969079. The numbers are literals, not counters, so inserting a new
         * field before this one leaves this value unchanged unless the literal itself is edited.
         */
        @AttrRes
        public static final int windowNoTitle = 2130969079;
    }

    /**
     * Five boolean resource IDs. Java will not accept an int as a condition, so code reads the
     * flag through Resources.getBoolean. The answer can differ per configuration qualifier such as
     * screen size or API level, so a value cached across a configuration change can be stale.
     */
    public static final class bool {
        /**
         * First bool ID, 2131034113. The holder runs to 2131034117 for its five fields.
         */
        @BoolRes
        public static final int abc_action_bar_embed_tabs = 2131034113;
        @BoolRes
        public static final int abc_allow_stacked_button_bar = 2131034114;
        @BoolRes
        public static final int abc_config_actionMenuItemAllCaps = 2131034115;
        @BoolRes
        public static final int abc_config_closeDialogWhenTouchOutside = 2131034116;
        /**
         * Last bool ID, 2131034117. The field is a nonzero int, so comparing the field itself with
         * 0 or 1 says nothing about the stored flag; only
         * Resources.getBoolean(R2.bool.abc_config_showMenuShortcutsWhenKeyboardPresent) yields it.
         */
        @BoolRes
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034117;
    }

    public static final class color {
        /**
         * First color ID, 2131099649. The holder ends at white_btn_selector with 2131099820, 172
         * fields in all.
         */
        @ColorRes
        public static final int abc_background_cache_hint_selector_material_dark = 2131099649;
        @ColorRes
        public static final int abc_background_cache_hint_selector_material_light = 2131099650;
        @ColorRes
        public static final int abc_btn_colored_borderless_text_material = 2131099651;
        @ColorRes
        public static final int abc_btn_colored_text_material = 2131099652;
        @ColorRes
        public static final int abc_color_highlight_material = 2131099653;
        @ColorRes
        public static final int abc_hint_foreground_material_dark = 2131099654;
        @ColorRes
        public static final int abc_hint_foreground_material_light = 2131099655;
        @ColorRes
        public static final int abc_input_method_navigation_guard = 2131099656;
        @ColorRes
        public static final int abc_primary_text_disable_only_material_dark = 2131099657;
        @ColorRes
        public static final int abc_primary_text_disable_only_material_light = 2131099658;
        @ColorRes
        public static final int abc_primary_text_material_dark = 2131099659;
        @ColorRes
        public static final int abc_primary_text_material_light = 2131099660;
        @ColorRes
        public static final int abc_search_url_text = 2131099661;
        @ColorRes
        public static final int abc_search_url_text_normal = 2131099662;
        @ColorRes
        public static final int abc_search_url_text_pressed = 2131099663;
        @ColorRes
        public static final int abc_search_url_text_selected = 2131099664;
        @ColorRes
        public static final int abc_secondary_text_material_dark = 2131099665;
        @ColorRes
        public static final int abc_secondary_text_material_light = 2131099666;
        @ColorRes
        public static final int abc_tint_btn_checkable = 2131099667;
        @ColorRes
        public static final int abc_tint_default = 2131099668;
        @ColorRes
        public static final int abc_tint_edittext = 2131099669;
        @ColorRes
        public static final int abc_tint_seek_thumb = 2131099670;
        @ColorRes
        public static final int abc_tint_spinner = 2131099671;
        @ColorRes
        public static final int abc_tint_switch_track = 2131099672;
        @ColorRes
        public static final int accent_material_dark = 2131099673;
        @ColorRes
        public static final int accent_material_light = 2131099674;
        @ColorRes
        public static final int action_bar_pop_menu_divider_line_color = 2131099675;
        @ColorRes
        public static final int action_bar_shadow_end_color = 2131099676;
        @ColorRes
        public static final int action_bar_shadow_start_color = 2131099677;
        @ColorRes
        public static final int actionbar_color = 2131099678;
        @ColorRes
        public static final int alert_button_font_color = 2131099679;
        @ColorRes
        public static final int alert_button_text_selector = 2131099680;
        @ColorRes
        public static final int audio_color = 2131099681;
        @ColorRes
        public static final int background_color = 2131099682;
        @ColorRes
        public static final int background_floating_material_dark = 2131099683;
        @ColorRes
        public static final int background_floating_material_light = 2131099684;
        @ColorRes
        public static final int background_material_dark = 2131099685;
        @ColorRes
        public static final int background_material_light = 2131099686;
        @ColorRes
        public static final int black_text_selector = 2131099687;
        @ColorRes
        public static final int block_normal = 2131099688;
        @ColorRes
        public static final int block_selected = 2131099689;
        /**
         * The field holds the ID 2131099690. The color shown on screen is whatever the resource
         * stores, and it becomes available only after resolving the ID with
         * ContextCompat.getColor.
         */
        @ColorRes
        public static final int blue = 2131099690;
        @ColorRes
        public static final int bottom_background_color = 2131099691;
        @ColorRes
        public static final int bottom_slide_menu_btn_color = 2131099692;
        @ColorRes
        public static final int bright_foreground_disabled_material_dark = 2131099693;
        @ColorRes
        public static final int bright_foreground_disabled_material_light = 2131099694;
        @ColorRes
        public static final int bright_foreground_inverse_material_dark = 2131099695;
        @ColorRes
        public static final int bright_foreground_inverse_material_light = 2131099696;
        @ColorRes
        public static final int bright_foreground_material_dark = 2131099697;
        @ColorRes
        public static final int bright_foreground_material_light = 2131099698;
        @ColorRes
        public static final int bs_dark_divider_color = 2131099699;
        @ColorRes
        public static final int bs_divider_color = 2131099700;
        @ColorRes
        public static final int busy_indicator = 2131099701;
        @ColorRes
        public static final int button_material_dark = 2131099702;
        @ColorRes
        public static final int button_material_light = 2131099703;
        @ColorRes
        public static final int cancel_color = 2131099704;
        /**
         * Counterpart of attr.colorAccent (2130968680). This field, 2131099705, names a color
         * resource read directly, without a theme.
         */
        @ColorRes
        public static final int colorAccent = 2131099705;
        /**
         * Holds 2131099706; attr.colorPrimary is 2130968688. Both can be in use at once, one as a
         * fixed resource and one as a theme slot.
         */
        @ColorRes
        public static final int colorPrimary = 2131099706;
        /**
         * Holds 2131099707; attr.colorPrimaryDark is 2130968689.
         */
        @ColorRes
        public static final int colorPrimaryDark = 2131099707;
        /**
         * Names like color_0, color_2 and color_f are resource names. The digit or letter in the
         * name is not the value: color_0 is 2131099708 and color_f is 2131099722, and the actual
         * colors come only from resolving those IDs.
         */
        @ColorRes
        public static final int color_0 = 2131099708;
        /**
         * Suffixes such as _transparent_50 are part of the resource name. The field is the ID
         * 2131099709, and any alpha the color carries is in the resource, which getColor returns
         * as part of the ARGB int.
         */
        @ColorRes
        public static final int color_0_transparent_50 = 2131099709;
        @ColorRes
        public static final int color_0_transparent_70 = 2131099710;
        @ColorRes
        public static final int color_2 = 2131099711;
        @ColorRes
        public static final int color_3 = 2131099712;
        @ColorRes
        public static final int color_6 = 2131099713;
        @ColorRes
        public static final int color_9 = 2131099714;
        @ColorRes
        public static final int color_a = 2131099715;
        @ColorRes
        public static final int color_accent = 2131099716;
        @ColorRes
        public static final int color_blue = 2131099717;
        @ColorRes
        public static final int color_c = 2131099718;
        @ColorRes
        public static final int color_d = 2131099719;
        @ColorRes
        public static final int color_disable_text = 2131099720;
        @ColorRes
        public static final int color_e = 2131099721;
        @ColorRes
        public static final int color_f = 2131099722;
        @ColorRes
        public static final int color_f_2 = 2131099723;
        @ColorRes
        public static final int color_f_8 = 2131099724;
        @ColorRes
        public static final int color_f_transparent_25 = 2131099725;
        @ColorRes
        public static final int color_green = 2131099726;
        @ColorRes
        public static final int common_selected = 2131099727;
        @ColorRes
        public static final int cover_background_color = 2131099728;
        @ColorRes
        public static final int desc_color = 2131099729;
        @ColorRes
        public static final int desc_text_selected = 2131099730;
        @ColorRes
        public static final int design_bottom_navigation_shadow_color = 2131099731;
        @ColorRes
        public static final int design_error = 2131099732;
        @ColorRes
        public static final int design_fab_shadow_end_color = 2131099733;
        @ColorRes
        public static final int design_fab_shadow_mid_color = 2131099734;
        @ColorRes
        public static final int design_fab_shadow_start_color = 2131099735;
        @ColorRes
        public static final int design_fab_stroke_end_inner_color = 2131099736;
        @ColorRes
        public static final int design_fab_stroke_end_outer_color = 2131099737;
        @ColorRes
        public static final int design_fab_stroke_top_inner_color = 2131099738;
        @ColorRes
        public static final int design_fab_stroke_top_outer_color = 2131099739;
        @ColorRes
        public static final int design_snackbar_background_color = 2131099740;
        @ColorRes
        public static final int design_tint_password_toggle = 2131099741;
        @ColorRes
        public static final int dim_foreground_disabled_material_dark = 2131099742;
        @ColorRes
        public static final int dim_foreground_disabled_material_light = 2131099743;
        @ColorRes
        public static final int dim_foreground_material_dark = 2131099744;
        @ColorRes
        public static final int dim_foreground_material_light = 2131099745;
        @ColorRes
        public static final int divider_color = 2131099746;
        @ColorRes
        public static final int error_color_material = 2131099747;
        @ColorRes
        public static final int finish_color = 2131099748;
        @ColorRes
        public static final int folder_count_color = 2131099749;
        @ColorRes
        public static final int foreground_material_dark = 2131099750;
        @ColorRes
        public static final int foreground_material_light = 2131099751;
        @ColorRes
        public static final int gk_water_mark_color = 2131099752;
        @ColorRes
        public static final int gray = 2131099753;
        @ColorRes
        public static final int grid_text_color = 2131099754;
        @ColorRes
        public static final int highlighted_text_material_dark = 2131099755;
        @ColorRes
        public static final int highlighted_text_material_light = 2131099756;
        @ColorRes
        public static final int list_item_normal = 2131099757;
        @ColorRes
        public static final int list_item_selected = 2131099758;
        @ColorRes
        public static final int material_blue_grey_800 = 2131099759;
        @ColorRes
        public static final int material_blue_grey_900 = 2131099760;
        @ColorRes
        public static final int material_blue_grey_950 = 2131099761;
        @ColorRes
        public static final int material_deep_teal_200 = 2131099762;
        @ColorRes
        public static final int material_deep_teal_500 = 2131099763;
        @ColorRes
        public static final int material_grey_100 = 2131099764;
        @ColorRes
        public static final int material_grey_300 = 2131099765;
        @ColorRes
        public static final int material_grey_50 = 2131099766;
        @ColorRes
        public static final int material_grey_600 = 2131099767;
        @ColorRes
        public static final int material_grey_800 = 2131099768;
        @ColorRes
        public static final int material_grey_850 = 2131099769;
        @ColorRes
        public static final int material_grey_900 = 2131099770;
        /**
         * The drawable holder also declares md_btn_selected, as 2131296412. This color field is
         * 2131099771. ContextCompat.getColor needs this one and ContextCompat.getDrawable the
         * drawable one.
         */
        @ColorRes
        public static final int md_btn_selected = 2131099771;
        /**
         * Counterpart of drawable.md_btn_selected_dark (2131296413); this color field is
         * 2131099772.
         */
        @ColorRes
        public static final int md_btn_selected_dark = 2131099772;
        @ColorRes
        public static final int md_divider_black = 2131099773;
        @ColorRes
        public static final int md_divider_white = 2131099774;
        @ColorRes
        public static final int md_edittext_error = 2131099775;
        @ColorRes
        public static final int md_material_blue_600 = 2131099776;
        @ColorRes
        public static final int md_material_blue_800 = 2131099777;
        @ColorRes
        public static final int normal_text_selected = 2131099778;
        @ColorRes
        public static final int notification_action_color_filter = 2131099779;
        @ColorRes
        public static final int notification_icon_bg_color = 2131099780;
        @ColorRes
        public static final int notification_material_background_media_default_color = 2131099781;
        @ColorRes
        public static final int orange = 2131099782;
        @ColorRes
        public static final int polygonViewCircleBackground = 2131099783;
        @ColorRes
        public static final int polygonViewCircleStrokeColor = 2131099784;
        @ColorRes
        public static final int pop_btn_selector = 2131099785;
        @ColorRes
        public static final int popup_normal_color = 2131099786;
        @ColorRes
        public static final int popup_selected_color = 2131099787;
        @ColorRes
        public static final int popup_text_selector = 2131099788;
        @ColorRes
        public static final int possible_result_points = 2131099789;
        @ColorRes
        public static final int primary_dark_material_dark = 2131099790;
        @ColorRes
        public static final int primary_dark_material_light = 2131099791;
        @ColorRes
        public static final int primary_material_dark = 2131099792;
        @ColorRes
        public static final int primary_material_light = 2131099793;
        @ColorRes
        public static final int primary_text_default_material_dark = 2131099794;
        @ColorRes
        public static final int primary_text_default_material_light = 2131099795;
        @ColorRes
        public static final int primary_text_disabled_material_dark = 2131099796;
        @ColorRes
        public static final int primary_text_disabled_material_light = 2131099797;
        @ColorRes
        public static final int result_view = 2131099798;
        @ColorRes
        public static final int ripple_material_dark = 2131099799;
        @ColorRes
        public static final int ripple_material_light = 2131099800;
        @ColorRes
        public static final int secondary_text_default_material_dark = 2131099801;
        @ColorRes
        public static final int secondary_text_default_material_light = 2131099802;
        @ColorRes
        public static final int secondary_text_disabled_material_dark = 2131099803;
        @ColorRes
        public static final int secondary_text_disabled_material_light = 2131099804;
        @ColorRes
        public static final int switch_thumb_disabled_material_dark = 2131099805;
        @ColorRes
        public static final int switch_thumb_disabled_material_light = 2131099806;
        @ColorRes
        public static final int switch_thumb_material_dark = 2131099807;
        @ColorRes
        public static final int switch_thumb_material_light = 2131099808;
        @ColorRes
        public static final int switch_thumb_normal_material_dark = 2131099809;
        @ColorRes
        public static final int switch_thumb_normal_material_light = 2131099810;
        @ColorRes
        public static final int text_main = 2131099811;
        @ColorRes
        public static final int theme_main_color = 2131099812;
        @ColorRes
        public static final int tooltip_background_dark = 2131099813;
        @ColorRes
        public static final int tooltip_background_light = 2131099814;
        /**
         * Holds the ID 2131099815, not an ARGB value. Writing
         * view.setBackgroundColor(R2.color.transparent) paints with those ID bits, while
         * ContextCompat.getColor(context, R2.color.transparent) yields the stored color.
         */
        @ColorRes
        public static final int transparent = 2131099815;
        @ColorRes
        public static final int view_click_color = 2131099816;
        @ColorRes
        public static final int viewfinder_focus_point = 2131099817;
        @ColorRes
        public static final int viewfinder_mask = 2131099818;
        @ColorRes
        public static final int web_view_progress_color = 2131099819;
        /**
         * Last color ID, 2131099820. A selector-style color is read with getColorStateList if the
         * view should change with its pressed or enabled state; getColor returns only the default
         * color of a state list.
         */
        @ColorRes
        public static final int white_btn_selector = 2131099820;
    }

    /**
     * IDs of dimension resources, read three ways. getDimension returns float pixels.
     * getDimensionPixelOffset truncates to an int. getDimensionPixelSize rounds and turns any
     * nonzero result smaller than one pixel into one. For instance a 12dp value on a density-2.0
     * screen reads as 24.0 from getDimension and 24 from both int readers, while a 0.3px value
     * reads 0 from the offset reader and 1 from the size reader.
     */
    public static final class dimen {
        /**
         * First dimen ID, 2131230721. The holder ends at view_pager_margin with 2131230986, 266
         * fields in all.
         */
        @DimenRes
        public static final int abc_action_bar_content_inset_material = 2131230721;
        @DimenRes
        public static final int abc_action_bar_content_inset_with_nav = 2131230722;
        @DimenRes
        public static final int abc_action_bar_default_height_material = 2131230723;
        @DimenRes
        public static final int abc_action_bar_default_padding_end_material = 2131230724;
        @DimenRes
        public static final int abc_action_bar_default_padding_start_material = 2131230725;
        @DimenRes
        public static final int abc_action_bar_elevation_material = 2131230726;
        @DimenRes
        public static final int abc_action_bar_icon_vertical_padding_material = 2131230727;
        @DimenRes
        public static final int abc_action_bar_overflow_padding_end_material = 2131230728;
        @DimenRes
        public static final int abc_action_bar_overflow_padding_start_material = 2131230729;
        @DimenRes
        public static final int abc_action_bar_progress_bar_size = 2131230730;
        @DimenRes
        public static final int abc_action_bar_stacked_max_height = 2131230731;
        @DimenRes
        public static final int abc_action_bar_stacked_tab_max_width = 2131230732;
        @DimenRes
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131230733;
        @DimenRes
        public static final int abc_action_bar_subtitle_top_margin_material = 2131230734;
        @DimenRes
        public static final int abc_action_button_min_height_material = 2131230735;
        @DimenRes
        public static final int abc_action_button_min_width_material = 2131230736;
        @DimenRes
        public static final int abc_action_button_min_width_overflow_material = 2131230737;
        @DimenRes
        public static final int abc_alert_dialog_button_bar_height = 2131230738;
        @DimenRes
        public static final int abc_button_inset_horizontal_material = 2131230739;
        @DimenRes
        public static final int abc_button_inset_vertical_material = 2131230740;
        @DimenRes
        public static final int abc_button_padding_horizontal_material = 2131230741;
        @DimenRes
        public static final int abc_button_padding_vertical_material = 2131230742;
        @DimenRes
        public static final int abc_cascading_menus_min_smallest_width = 2131230743;
        @DimenRes
        public static final int abc_config_prefDialogWidth = 2131230744;
        @DimenRes
        public static final int abc_control_corner_material = 2131230745;
        @DimenRes
        public static final int abc_control_inset_material = 2131230746;
        @DimenRes
        public static final int abc_control_padding_material = 2131230747;
        @DimenRes
        public static final int abc_dialog_fixed_height_major = 2131230748;
        @DimenRes
        public static final int abc_dialog_fixed_height_minor = 2131230749;
        @DimenRes
        public static final int abc_dialog_fixed_width_major = 2131230750;
        @DimenRes
        public static final int abc_dialog_fixed_width_minor = 2131230751;
        @DimenRes
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131230752;
        @DimenRes
        public static final int abc_dialog_list_padding_top_no_title = 2131230753;
        @DimenRes
        public static final int abc_dialog_min_width_major = 2131230754;
        @DimenRes
        public static final int abc_dialog_min_width_minor = 2131230755;
        @DimenRes
        public static final int abc_dialog_padding_material = 2131230756;
        @DimenRes
        public static final int abc_dialog_padding_top_material = 2131230757;
        @DimenRes
        public static final int abc_dialog_title_divider_material = 2131230758;
        @DimenRes
        public static final int abc_disabled_alpha_material_dark = 2131230759;
        @DimenRes
        public static final int abc_disabled_alpha_material_light = 2131230760;
        @DimenRes
        public static final int abc_dropdownitem_icon_width = 2131230761;
        @DimenRes
        public static final int abc_dropdownitem_text_padding_left = 2131230762;
        @DimenRes
        public static final int abc_dropdownitem_text_padding_right = 2131230763;
        @DimenRes
        public static final int abc_edit_text_inset_bottom_material = 2131230764;
        @DimenRes
        public static final int abc_edit_text_inset_horizontal_material = 2131230765;
        @DimenRes
        public static final int abc_edit_text_inset_top_material = 2131230766;
        @DimenRes
        public static final int abc_floating_window_z = 2131230767;
        @DimenRes
        public static final int abc_list_item_padding_horizontal_material = 2131230768;
        @DimenRes
        public static final int abc_panel_menu_list_width = 2131230769;
        @DimenRes
        public static final int abc_progress_bar_height_material = 2131230770;
        @DimenRes
        public static final int abc_search_view_preferred_height = 2131230771;
        @DimenRes
        public static final int abc_search_view_preferred_width = 2131230772;
        @DimenRes
        public static final int abc_seekbar_track_background_height_material = 2131230773;
        @DimenRes
        public static final int abc_seekbar_track_progress_height_material = 2131230774;
        @DimenRes
        public static final int abc_select_dialog_padding_start_material = 2131230775;
        @DimenRes
        public static final int abc_switch_padding = 2131230776;
        @DimenRes
        public static final int abc_text_size_body_1_material = 2131230777;
        @DimenRes
        public static final int abc_text_size_body_2_material = 2131230778;
        @DimenRes
        public static final int abc_text_size_button_material = 2131230779;
        @DimenRes
        public static final int abc_text_size_caption_material = 2131230780;
        @DimenRes
        public static final int abc_text_size_display_1_material = 2131230781;
        @DimenRes
        public static final int abc_text_size_display_2_material = 2131230782;
        @DimenRes
        public static final int abc_text_size_display_3_material = 2131230783;
        @DimenRes
        public static final int abc_text_size_display_4_material = 2131230784;
        @DimenRes
        public static final int abc_text_size_headline_material = 2131230785;
        @DimenRes
        public static final int abc_text_size_large_material = 2131230786;
        @DimenRes
        public static final int abc_text_size_medium_material = 2131230787;
        @DimenRes
        public static final int abc_text_size_menu_header_material = 2131230788;
        @DimenRes
        public static final int abc_text_size_menu_material = 2131230789;
        @DimenRes
        public static final int abc_text_size_small_material = 2131230790;
        @DimenRes
        public static final int abc_text_size_subhead_material = 2131230791;
        @DimenRes
        public static final int abc_text_size_subtitle_material_toolbar = 2131230792;
        @DimenRes
        public static final int abc_text_size_title_material = 2131230793;
        @DimenRes
        public static final int abc_text_size_title_material_toolbar = 2131230794;
        @DimenRes
        public static final int activity_horizontal_margin = 2131230795;
        @DimenRes
        public static final int activity_vertical_margin = 2131230796;
        @DimenRes
        public static final int audio_wave_height_100 = 2131230797;
        @DimenRes
        public static final int bottom_bar_padding = 2131230798;
        @DimenRes
        public static final int bs_grid_bottom_padding = 2131230799;
        @DimenRes
        public static final int bs_grid_left_padding = 2131230800;
        @DimenRes
        public static final int bs_grid_right_padding = 2131230801;
        @DimenRes
        public static final int bs_grid_top_padding = 2131230802;
        @DimenRes
        public static final int circular_progress_border = 2131230803;
        @DimenRes
        public static final int common_list_item_height = 2131230804;
        @DimenRes
        public static final int compat_button_inset_horizontal_material = 2131230805;
        @DimenRes
        public static final int compat_button_inset_vertical_material = 2131230806;
        @DimenRes
        public static final int compat_button_padding_horizontal_material = 2131230807;
        @DimenRes
        public static final int compat_button_padding_vertical_material = 2131230808;
        @DimenRes
        public static final int compat_control_corner_material = 2131230809;
        @DimenRes
        public static final int design_appbar_elevation = 2131230810;
        @DimenRes
        public static final int design_bottom_navigation_active_item_max_width = 2131230811;
        @DimenRes
        public static final int design_bottom_navigation_active_text_size = 2131230812;
        @DimenRes
        public static final int design_bottom_navigation_elevation = 2131230813;
        @DimenRes
        public static final int design_bottom_navigation_height = 2131230814;
        @DimenRes
        public static final int design_bottom_navigation_item_max_width = 2131230815;
        @DimenRes
        public static final int design_bottom_navigation_item_min_width = 2131230816;
        @DimenRes
        public static final int design_bottom_navigation_margin = 2131230817;
        @DimenRes
        public static final int design_bottom_navigation_shadow_height = 2131230818;
        @DimenRes
        public static final int design_bottom_navigation_text_size = 2131230819;
        @DimenRes
        public static final int design_bottom_sheet_modal_elevation = 2131230820;
        @DimenRes
        public static final int design_bottom_sheet_peek_height_min = 2131230821;
        @DimenRes
        public static final int design_fab_border_width = 2131230822;
        @DimenRes
        public static final int design_fab_elevation = 2131230823;
        @DimenRes
        public static final int design_fab_image_size = 2131230824;
        @DimenRes
        public static final int design_fab_size_mini = 2131230825;
        @DimenRes
        public static final int design_fab_size_normal = 2131230826;
        @DimenRes
        public static final int design_fab_translation_z_pressed = 2131230827;
        @DimenRes
        public static final int design_navigation_elevation = 2131230828;
        @DimenRes
        public static final int design_navigation_icon_padding = 2131230829;
        @DimenRes
        public static final int design_navigation_icon_size = 2131230830;
        @DimenRes
        public static final int design_navigation_max_width = 2131230831;
        @DimenRes
        public static final int design_navigation_padding_bottom = 2131230832;
        @DimenRes
        public static final int design_navigation_separator_vertical_padding = 2131230833;
        @DimenRes
        public static final int design_snackbar_action_inline_max_width = 2131230834;
        @DimenRes
        public static final int design_snackbar_background_corner_radius = 2131230835;
        @DimenRes
        public static final int design_snackbar_elevation = 2131230836;
        @DimenRes
        public static final int design_snackbar_extra_spacing_horizontal = 2131230837;
        @DimenRes
        public static final int design_snackbar_max_width = 2131230838;
        @DimenRes
        public static final int design_snackbar_min_width = 2131230839;
        @DimenRes
        public static final int design_snackbar_padding_horizontal = 2131230840;
        @DimenRes
        public static final int design_snackbar_padding_vertical = 2131230841;
        @DimenRes
        public static final int design_snackbar_padding_vertical_2lines = 2131230842;
        @DimenRes
        public static final int design_snackbar_text_size = 2131230843;
        @DimenRes
        public static final int design_tab_max_width = 2131230844;
        @DimenRes
        public static final int design_tab_scrollable_min_width = 2131230845;
        @DimenRes
        public static final int design_tab_text_size = 2131230846;
        @DimenRes
        public static final int design_tab_text_size_2line = 2131230847;
        @DimenRes
        public static final int detail_grid_item_width = 2131230848;
        @DimenRes
        public static final int disabled_alpha_material_dark = 2131230849;
        @DimenRes
        public static final int disabled_alpha_material_light = 2131230850;
        @DimenRes
        public static final int divider_height = 2131230851;
        @DimenRes
        public static final int fastscroll_default_thickness = 2131230852;
        @DimenRes
        public static final int fastscroll_margin = 2131230853;
        @DimenRes
        public static final int fastscroll_minimum_range = 2131230854;
        @DimenRes
        public static final int focus_rect_height = 2131230855;
        @DimenRes
        public static final int focus_rect_width = 2131230856;
        @DimenRes
        public static final int folder_item_cover_size = 2131230857;
        @DimenRes
        public static final int folder_item_height = 2131230858;
        @DimenRes
        public static final int footbar_height = 2131230859;
        @DimenRes
        public static final int grid_item_width_size = 2131230860;
        @DimenRes
        public static final int highlight_alpha_material_colored = 2131230861;
        @DimenRes
        public static final int highlight_alpha_material_dark = 2131230862;
        @DimenRes
        public static final int highlight_alpha_material_light = 2131230863;
        @DimenRes
        public static final int hint_alpha_material_dark = 2131230864;
        @DimenRes
        public static final int hint_alpha_material_light = 2131230865;
        @DimenRes
        public static final int hint_pressed_alpha_material_dark = 2131230866;
        @DimenRes
        public static final int hint_pressed_alpha_material_light = 2131230867;
        @DimenRes
        public static final int image_picker_grid_space = 2131230868;
        @DimenRes
        public static final int image_picker_preview_height = 2131230869;
        @DimenRes
        public static final int item_border_padding = 2131230870;
        @DimenRes
        public static final int item_border_width = 2131230871;
        @DimenRes
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230872;
        @DimenRes
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131230873;
        @DimenRes
        public static final int item_touch_helper_swipe_escape_velocity = 2131230874;
        @DimenRes
        public static final int large_margin = 2131230875;
        @DimenRes
        public static final int large_padding = 2131230876;
        @DimenRes
        public static final int list_item_image_fetch_size = 2131230877;
        @DimenRes
        public static final int list_item_image_size = 2131230878;
        @DimenRes
        public static final int list_view_offset_for_center_in_parent = 2131230879;
        /**
         * Holds the ID 2131230880, not twelve of anything. The size the name mentions lives in the
         * resource, can differ per configuration, and is scaled by screen density when read.
         */
        @DimenRes
        public static final int margin_12dp = 2131230880;
        @DimenRes
        public static final int margin_16dp = 2131230881;
        @DimenRes
        public static final int margin_20dp = 2131230882;
        @DimenRes
        public static final int margin_27dp = 2131230883;
        @DimenRes
        public static final int margin_37dp = 2131230884;
        @DimenRes
        public static final int margin_40 = 2131230885;
        @DimenRes
        public static final int margin_50 = 2131230886;
        @DimenRes
        public static final int margin_5dp = 2131230887;
        @DimenRes
        public static final int margin_76 = 2131230888;
        @DimenRes
        public static final int margin_80 = 2131230889;
        @DimenRes
        public static final int margin_8dp = 2131230890;
        @DimenRes
        public static final int margin_92dp = 2131230891;
        @DimenRes
        public static final int md_action_corner_radius = 2131230892;
        @DimenRes
        public static final int md_bg_corner_radius = 2131230893;
        @DimenRes
        public static final int md_button_frame_vertical_padding = 2131230894;
        @DimenRes
        public static final int md_button_height = 2131230895;
        @DimenRes
        public static final int md_button_inset_horizontal = 2131230896;
        @DimenRes
        public static final int md_button_inset_vertical = 2131230897;
        @DimenRes
        public static final int md_button_min_width = 2131230898;
        @DimenRes
        public static final int md_button_padding_frame_side = 2131230899;
        @DimenRes
        public static final int md_button_padding_horizontal = 2131230900;
        @DimenRes
        public static final int md_button_padding_horizontal_internalexternal = 2131230901;
        @DimenRes
        public static final int md_button_padding_vertical = 2131230902;
        @DimenRes
        public static final int md_button_textpadding_horizontal = 2131230903;
        @DimenRes
        public static final int md_button_textsize = 2131230904;
        @DimenRes
        public static final int md_content_padding_bottom = 2131230905;
        @DimenRes
        public static final int md_content_padding_top = 2131230906;
        @DimenRes
        public static final int md_content_textsize = 2131230907;
        @DimenRes
        public static final int md_dialog_frame_margin = 2131230908;
        @DimenRes
        public static final int md_dialog_horizontal_margin = 2131230909;
        @DimenRes
        public static final int md_dialog_max_width = 2131230910;
        @DimenRes
        public static final int md_dialog_vertical_margin = 2131230911;
        @DimenRes
        public static final int md_divider_height = 2131230912;
        @DimenRes
        public static final int md_icon_margin = 2131230913;
        /**
         * The attr holder also declares md_icon_max_size (2130968879). This dimen field,
         * 2131230914, is read directly with getDimensionPixelSize and needs no theme.
         */
        @DimenRes
        public static final int md_icon_max_size = 2131230914;
        @DimenRes
        public static final int md_listitem_control_margin = 2131230915;
        @DimenRes
        public static final int md_listitem_height = 2131230916;
        @DimenRes
        public static final int md_listitem_margin_left = 2131230917;
        @DimenRes
        public static final int md_listitem_textsize = 2131230918;
        @DimenRes
        public static final int md_listitem_vertical_margin = 2131230919;
        @DimenRes
        public static final int md_listitem_vertical_margin_choice = 2131230920;
        @DimenRes
        public static final int md_neutral_button_margin = 2131230921;
        @DimenRes
        public static final int md_notitle_vertical_padding = 2131230922;
        @DimenRes
        public static final int md_notitle_vertical_padding_more = 2131230923;
        @DimenRes
        public static final int md_simplelistitem_padding_top = 2131230924;
        @DimenRes
        public static final int md_title_frame_margin_bottom = 2131230925;
        @DimenRes
        public static final int md_title_frame_margin_bottom_less = 2131230926;
        @DimenRes
        public static final int md_title_textsize = 2131230927;
        @DimenRes
        public static final int notification_action_icon_size = 2131230928;
        @DimenRes
        public static final int notification_action_text_size = 2131230929;
        @DimenRes
        public static final int notification_big_circle_margin = 2131230930;
        @DimenRes
        public static final int notification_content_margin_start = 2131230931;
        @DimenRes
        public static final int notification_large_icon_height = 2131230932;
        @DimenRes
        public static final int notification_large_icon_width = 2131230933;
        @DimenRes
        public static final int notification_main_column_padding_top = 2131230934;
        @DimenRes
        public static final int notification_media_narrow_margin = 2131230935;
        @DimenRes
        public static final int notification_right_icon_size = 2131230936;
        @DimenRes
        public static final int notification_right_side_padding_top = 2131230937;
        @DimenRes
        public static final int notification_small_icon_background_padding = 2131230938;
        @DimenRes
        public static final int notification_small_icon_size_as_large = 2131230939;
        @DimenRes
        public static final int notification_subtext_size = 2131230940;
        @DimenRes
        public static final int notification_top_pad = 2131230941;
        @DimenRes
        public static final int notification_top_pad_large_text = 2131230942;
        @DimenRes
        public static final int padding_12dp = 2131230943;
        @DimenRes
        public static final int padding_15dp = 2131230944;
        @DimenRes
        public static final int padding_26dp = 2131230945;
        @DimenRes
        public static final int padding_40dp = 2131230946;
        @DimenRes
        public static final int padding_7dp = 2131230947;
        @DimenRes
        public static final int padding_8dp = 2131230948;
        @DimenRes
        public static final int polygonViewCircleWidth = 2131230949;
        @DimenRes
        public static final int polygonViewStrokeWidth = 2131230950;
        @DimenRes
        public static final int pop_up_item_img_size = 2131230951;
        @DimenRes
        public static final int popupmenu_createlib_item_height = 2131230952;
        @DimenRes
        public static final int popupmenu_createlib_item_image_size = 2131230953;
        @DimenRes
        public static final int popupmenu_item_height = 2131230954;
        @DimenRes
        public static final int popupmenu_item_image_size = 2131230955;
        @DimenRes
        public static final int popupmenu_item_padding = 2131230956;
        @DimenRes
        public static final int scanPadding = 2131230957;
        @DimenRes
        public static final int scan_bottombar_height = 2131230958;
        /**
         * The 100dp in the name is not the field's value, which is 2131230959. A layout that needs
         * pixels should use getDimensionPixelSize, which applies density.
         */
        @DimenRes
        public static final int size_100dp = 2131230959;
        @DimenRes
        public static final int slogan_size = 2131230960;
        @DimenRes
        public static final int tab_index_padding = 2131230961;
        /**
         * Holds 2131230962. TextView.setTextSize(float) treats its argument as sp, so a size read
         * with getDimension, which is already in pixels, must go through
         * setTextSize(TypedValue.COMPLEX_UNIT_PX, size) to avoid scaling it twice.
         */
        @DimenRes
        public static final int text_11 = 2131230962;
        @DimenRes
        public static final int text_18 = 2131230963;
        @DimenRes
        public static final int text_36 = 2131230964;
        @DimenRes
        public static final int text_huge = 2131230965;
        @DimenRes
        public static final int text_large = 2131230966;
        @DimenRes
        public static final int text_medium = 2131230967;
        /**
         * Values such as text_size_13sp are read the same way as other dimens. getDimension
         * applies both density and the user's font scale to an sp resource, so the pixel result
         * changes when the user changes the system text size.
         */
        @DimenRes
        public static final int text_size_13sp = 2131230968;
        @DimenRes
        public static final int text_size_15sp = 2131230969;
        @DimenRes
        public static final int text_size_18sp = 2131230970;
        @DimenRes
        public static final int text_small = 2131230971;
        @DimenRes
        public static final int text_tiny = 2131230972;
        @DimenRes
        public static final int thick_margin = 2131230973;
        @DimenRes
        public static final int thick_padding = 2131230974;
        @DimenRes
        public static final int thin_margin = 2131230975;
        @DimenRes
        public static final int thin_padding = 2131230976;
        @DimenRes
        public static final int title_bar_height = 2131230977;
        @DimenRes
        public static final int tooltip_corner_radius = 2131230978;
        @DimenRes
        public static final int tooltip_horizontal_padding = 2131230979;
        @DimenRes
        public static final int tooltip_margin = 2131230980;
        @DimenRes
        public static final int tooltip_precise_anchor_extra_offset = 2131230981;
        @DimenRes
        public static final int tooltip_precise_anchor_threshold = 2131230982;
        @DimenRes
        public static final int tooltip_vertical_padding = 2131230983;
        @DimenRes
        public static final int tooltip_y_offset_non_touch = 2131230984;
        @DimenRes
        public static final int tooltip_y_offset_touch = 2131230985;
        /**
         * Last dimen ID, 2131230986.
         */
        @DimenRes
        public static final int view_pager_margin = 2131230986;
    }

    /**
     * IDs of drawable resources. ContextCompat.getDrawable or AppCompatResources.getDrawable turns
     * an ID into a Drawable, and ImageView.setImageResource takes the ID directly. Drawables
     * obtained from the same ID can share constant state, so calling mutate() before changing tint
     * or alpha keeps the change from showing on every other user of that resource.
     */
    public static final class drawable {
        /**
         * First drawable ID, 2131296257. The holder ends at tooltip_frame_light with 2131296454,
         * 198 fields in all.
         */
        @DrawableRes
        public static final int abc_ab_share_pack_mtrl_alpha = 2131296257;
        @DrawableRes
        public static final int abc_action_bar_item_background_material = 2131296258;
        @DrawableRes
        public static final int abc_btn_borderless_material = 2131296259;
        @DrawableRes
        public static final int abc_btn_check_material = 2131296260;
        /**
         * The numeric suffix is part of the name. _000 is 2131296261 and _015 is 2131296262, two
         * separate resources with adjacent IDs and no fields between them.
         */
        @DrawableRes
        public static final int abc_btn_check_to_on_mtrl_000 = 2131296261;
        @DrawableRes
        public static final int abc_btn_check_to_on_mtrl_015 = 2131296262;
        @DrawableRes
        public static final int abc_btn_colored_material = 2131296263;
        @DrawableRes
        public static final int abc_btn_default_mtrl_shape = 2131296264;
        @DrawableRes
        public static final int abc_btn_radio_material = 2131296265;
        @DrawableRes
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131296266;
        @DrawableRes
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131296267;
        @DrawableRes
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131296268;
        @DrawableRes
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131296269;
        @DrawableRes
        public static final int abc_cab_background_internal_bg = 2131296270;
        @DrawableRes
        public static final int abc_cab_background_top_material = 2131296271;
        @DrawableRes
        public static final int abc_cab_background_top_mtrl_alpha = 2131296272;
        @DrawableRes
        public static final int abc_control_background_material = 2131296273;
        @DrawableRes
        public static final int abc_dialog_material_background = 2131296274;
        @DrawableRes
        public static final int abc_edit_text_material = 2131296275;
        @DrawableRes
        public static final int abc_ic_ab_back_material = 2131296276;
        @DrawableRes
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131296277;
        @DrawableRes
        public static final int abc_ic_clear_material = 2131296278;
        @DrawableRes
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131296279;
        @DrawableRes
        public static final int abc_ic_go_search_api_material = 2131296280;
        @DrawableRes
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131296281;
        @DrawableRes
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131296282;
        @DrawableRes
        public static final int abc_ic_menu_overflow_material = 2131296283;
        @DrawableRes
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131296284;
        @DrawableRes
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131296285;
        @DrawableRes
        public static final int abc_ic_menu_share_mtrl_alpha = 2131296286;
        @DrawableRes
        public static final int abc_ic_search_api_material = 2131296287;
        @DrawableRes
        public static final int abc_ic_star_black_16dp = 2131296288;
        @DrawableRes
        public static final int abc_ic_star_black_36dp = 2131296289;
        @DrawableRes
        public static final int abc_ic_star_black_48dp = 2131296290;
        @DrawableRes
        public static final int abc_ic_star_half_black_16dp = 2131296291;
        @DrawableRes
        public static final int abc_ic_star_half_black_36dp = 2131296292;
        @DrawableRes
        public static final int abc_ic_star_half_black_48dp = 2131296293;
        @DrawableRes
        public static final int abc_ic_voice_search_api_material = 2131296294;
        @DrawableRes
        public static final int abc_item_background_holo_dark = 2131296295;
        @DrawableRes
        public static final int abc_item_background_holo_light = 2131296296;
        @DrawableRes
        public static final int abc_list_divider_mtrl_alpha = 2131296297;
        @DrawableRes
        public static final int abc_list_focused_holo = 2131296298;
        @DrawableRes
        public static final int abc_list_longpressed_holo = 2131296299;
        @DrawableRes
        public static final int abc_list_pressed_holo_dark = 2131296300;
        @DrawableRes
        public static final int abc_list_pressed_holo_light = 2131296301;
        @DrawableRes
        public static final int abc_list_selector_background_transition_holo_dark = 2131296302;
        @DrawableRes
        public static final int abc_list_selector_background_transition_holo_light = 2131296303;
        @DrawableRes
        public static final int abc_list_selector_disabled_holo_dark = 2131296304;
        @DrawableRes
        public static final int abc_list_selector_disabled_holo_light = 2131296305;
        @DrawableRes
        public static final int abc_list_selector_holo_dark = 2131296306;
        @DrawableRes
        public static final int abc_list_selector_holo_light = 2131296307;
        @DrawableRes
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131296308;
        @DrawableRes
        public static final int abc_popup_background_mtrl_mult = 2131296309;
        @DrawableRes
        public static final int abc_ratingbar_indicator_material = 2131296310;
        @DrawableRes
        public static final int abc_ratingbar_material = 2131296311;
        @DrawableRes
        public static final int abc_ratingbar_small_material = 2131296312;
        @DrawableRes
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131296313;
        @DrawableRes
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131296314;
        @DrawableRes
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131296315;
        @DrawableRes
        public static final int abc_scrubber_primary_mtrl_alpha = 2131296316;
        @DrawableRes
        public static final int abc_scrubber_track_mtrl_alpha = 2131296317;
        @DrawableRes
        public static final int abc_seekbar_thumb_material = 2131296318;
        @DrawableRes
        public static final int abc_seekbar_tick_mark_material = 2131296319;
        @DrawableRes
        public static final int abc_seekbar_track_material = 2131296320;
        @DrawableRes
        public static final int abc_spinner_mtrl_am_alpha = 2131296321;
        @DrawableRes
        public static final int abc_spinner_textfield_background_material = 2131296322;
        @DrawableRes
        public static final int abc_switch_thumb_material = 2131296323;
        @DrawableRes
        public static final int abc_switch_track_mtrl_alpha = 2131296324;
        @DrawableRes
        public static final int abc_tab_indicator_material = 2131296325;
        @DrawableRes
        public static final int abc_tab_indicator_mtrl_alpha = 2131296326;
        @DrawableRes
        public static final int abc_text_cursor_material = 2131296327;
        @DrawableRes
        public static final int abc_text_select_handle_left_mtrl_dark = 2131296328;
        @DrawableRes
        public static final int abc_text_select_handle_left_mtrl_light = 2131296329;
        @DrawableRes
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131296330;
        @DrawableRes
        public static final int abc_text_select_handle_middle_mtrl_light = 2131296331;
        @DrawableRes
        public static final int abc_text_select_handle_right_mtrl_dark = 2131296332;
        @DrawableRes
        public static final int abc_text_select_handle_right_mtrl_light = 2131296333;
        @DrawableRes
        public static final int abc_textfield_activated_mtrl_alpha = 2131296334;
        @DrawableRes
        public static final int abc_textfield_default_mtrl_alpha = 2131296335;
        @DrawableRes
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131296336;
        @DrawableRes
        public static final int abc_textfield_search_default_mtrl_alpha = 2131296337;
        @DrawableRes
        public static final int abc_textfield_search_material = 2131296338;
        @DrawableRes
        public static final int abc_vector_test = 2131296339;
        @DrawableRes
        public static final int above_shadow = 2131296340;
        @DrawableRes
        public static final int angle = 2131296341;
        @DrawableRes
        public static final int avd_hide_password = 2131296342;
        @DrawableRes
        public static final int avd_show_password = 2131296343;
        @DrawableRes
        public static final int below_shadow = 2131296344;
        @DrawableRes
        public static final int bs_ic_clear = 2131296345;
        @DrawableRes
        public static final int bs_ic_clear_light = 2131296346;
        @DrawableRes
        public static final int bs_ic_more = 2131296347;
        @DrawableRes
        public static final int bs_ic_more_light = 2131296348;
        @DrawableRes
        public static final int bs_list_dark_selector = 2131296349;
        @DrawableRes
        public static final int bs_list_selector = 2131296350;
        @DrawableRes
        public static final int btn_check_image = 2131296351;
        @DrawableRes
        public static final int btn_check_image_bg_normal = 2131296352;
        @DrawableRes
        public static final int btn_check_image_bg_pressed = 2131296353;
        @DrawableRes
        public static final int btn_unable = 2131296354;
        /**
         * Holds 2131296355. ImageView.setImageResource and View.setBackgroundResource accept this
         * ID directly, so there is no need to resolve a Drawable first when the view only shows
         * it.
         */
        @DrawableRes
        public static final int busy = 2131296355;
        @DrawableRes
        public static final int cb_check_image_picker = 2131296356;
        @DrawableRes
        public static final int cb_check_image_picker_item = 2131296357;
        @DrawableRes
        public static final int checkbox_big_normal_square = 2131296358;
        @DrawableRes
        public static final int checkbox_big_selected_square = 2131296359;
        @DrawableRes
        public static final int checkbox_normal = 2131296360;
        @DrawableRes
        public static final int checkbox_normal_square = 2131296361;
        @DrawableRes
        public static final int checkbox_selected_square = 2131296362;
        @DrawableRes
        public static final int corner_round_bottom_slide_bottom_btn_bg = 2131296363;
        @DrawableRes
        public static final int corner_round_bottom_slide_bottom_btn_normal = 2131296364;
        @DrawableRes
        public static final int corner_round_bottom_slide_bottom_btn_pressed = 2131296365;
        @DrawableRes
        public static final int corner_round_bottom_slide_btn_bg = 2131296366;
        @DrawableRes
        public static final int corner_round_bottom_slide_btn_normal = 2131296367;
        @DrawableRes
        public static final int corner_round_bottom_slide_btn_pressed = 2131296368;
        @DrawableRes
        public static final int corner_round_bottom_slide_center_btn_bg = 2131296369;
        @DrawableRes
        public static final int corner_round_bottom_slide_center_btn_normal = 2131296370;
        @DrawableRes
        public static final int corner_round_bottom_slide_center_btn_pressed = 2131296371;
        @DrawableRes
        public static final int corner_round_bottom_slide_top_btn_bg = 2131296372;
        @DrawableRes
        public static final int corner_round_bottom_slide_top_btn_normal = 2131296373;
        @DrawableRes
        public static final int corner_round_bottom_slide_top_btn_pressed = 2131296374;
        @DrawableRes
        public static final int custom_progress = 2131296375;
        @DrawableRes
        public static final int design_bottom_navigation_item_background = 2131296376;
        @DrawableRes
        public static final int design_fab_background = 2131296377;
        @DrawableRes
        public static final int design_ic_visibility = 2131296378;
        @DrawableRes
        public static final int design_ic_visibility_off = 2131296379;
        @DrawableRes
        public static final int design_password_eye = 2131296380;
        @DrawableRes
        public static final int design_snackbar_background = 2131296381;
        @DrawableRes
        public static final int dropdown_btn_selector = 2131296382;
        @DrawableRes
        public static final int ic_arrow_more = 2131296383;
        @DrawableRes
        public static final int ic_audio_cancel = 2131296384;
        @DrawableRes
        public static final int ic_audio_checkmark = 2131296385;
        @DrawableRes
        public static final int ic_audio_pause = 2131296386;
        @DrawableRes
        public static final int ic_audio_play = 2131296387;
        @DrawableRes
        public static final int ic_back = 2131296388;
        @DrawableRes
        public static final int ic_camera = 2131296389;
        @DrawableRes
        public static final int ic_clear = 2131296390;
        @DrawableRes
        public static final int ic_file_dropdown_normal = 2131296391;
        @DrawableRes
        public static final int ic_gallery_default = 2131296392;
        @DrawableRes
        public static final int ic_pop_menu_bg = 2131296393;
        @DrawableRes
        public static final int ic_record_start = 2131296394;
        @DrawableRes
        public static final int ic_record_stop = 2131296395;
        @DrawableRes
        public static final int ic_redo = 2131296396;
        @DrawableRes
        public static final int ic_reload = 2131296397;
        @DrawableRes
        public static final int ic_scan_add = 2131296398;
        @DrawableRes
        public static final int ic_scan_camera = 2131296399;
        @DrawableRes
        public static final int ic_scan_confirm = 2131296400;
        @DrawableRes
        public static final int ic_scan_crop = 2131296401;
        @DrawableRes
        public static final int ic_scan_rotate = 2131296402;
        @DrawableRes
        public static final int ic_title_bar_dropdown_normal = 2131296403;
        @DrawableRes
        public static final int ic_title_bar_dropdown_selected = 2131296404;
        @DrawableRes
        public static final int ic_triangle_down = 2131296405;
        @DrawableRes
        public static final int ic_undo = 2131296406;
        @DrawableRes
        public static final int ic_video_play = 2131296407;
        @DrawableRes
        public static final int image_dotted_border = 2131296408;
        @DrawableRes
        public static final int item_imagepicker_default_image = 2131296409;
        @DrawableRes
        public static final int list_member_enable_cover_selector = 2131296410;
        @DrawableRes
        public static final int listview_selector = 2131296411;
        /**
         * Shares its name with color.md_btn_selected (2131099771). This drawable ID is 2131296412;
         * getDrawable and getColor each need their own holder's field.
         */
        @DrawableRes
        public static final int md_btn_selected = 2131296412;
        /**
         * Shares its name with color.md_btn_selected_dark (2131099772); this drawable ID is
         * 2131296413.
         */
        @DrawableRes
        public static final int md_btn_selected_dark = 2131296413;
        @DrawableRes
        public static final int md_btn_selector = 2131296414;
        @DrawableRes
        public static final int md_btn_selector_dark = 2131296415;
        @DrawableRes
        public static final int md_btn_selector_ripple = 2131296416;
        @DrawableRes
        public static final int md_btn_selector_ripple_dark = 2131296417;
        @DrawableRes
        public static final int md_btn_shape = 2131296418;
        @DrawableRes
        public static final int md_item_selected = 2131296419;
        @DrawableRes
        public static final int md_item_selected_dark = 2131296420;
        @DrawableRes
        public static final int md_nav_back = 2131296421;
        @DrawableRes
        public static final int md_selector = 2131296422;
        @DrawableRes
        public static final int md_selector_dark = 2131296423;
        @DrawableRes
        public static final int md_transparent = 2131296424;
        @DrawableRes
        public static final int navigation_empty_icon = 2131296425;
        @DrawableRes
        public static final int notification_action_background = 2131296426;
        @DrawableRes
        public static final int notification_bg = 2131296427;
        @DrawableRes
        public static final int notification_bg_low = 2131296428;
        @DrawableRes
        public static final int notification_bg_low_normal = 2131296429;
        @DrawableRes
        public static final int notification_bg_low_pressed = 2131296430;
        @DrawableRes
        public static final int notification_bg_normal = 2131296431;
        @DrawableRes
        public static final int notification_bg_normal_pressed = 2131296432;
        @DrawableRes
        public static final int notification_icon_background = 2131296433;
        @DrawableRes
        public static final int notification_template_icon_bg = 2131296434;
        @DrawableRes
        public static final int notification_template_icon_low_bg = 2131296435;
        @DrawableRes
        public static final int notification_tile_bg = 2131296436;
        @DrawableRes
        public static final int notify_panel_notification_icon_bg = 2131296437;
        @DrawableRes
        public static final int person = 2131296438;
        @DrawableRes
        public static final int polygon_view_circle = 2131296439;
        @DrawableRes
        public static final int pop_cancel_btn_bg = 2131296440;
        @DrawableRes
        public static final int pop_menu_btn_bg = 2131296441;
        @DrawableRes
        public static final int popmenu_bg = 2131296442;
        @DrawableRes
        public static final int popup_cancel_normal = 2131296443;
        @DrawableRes
        public static final int popup_cancel_selected = 2131296444;
        @DrawableRes
        public static final int scan_line = 2131296445;
        @DrawableRes
        public static final int scrollbar_handle_holo_light = 2131296446;
        /**
         * The attr holder also has shadow_bottom (2130968955). This drawable field is 2131296447
         * and is read directly, with no theme.
         */
        @DrawableRes
        public static final int shadow_bottom = 2131296447;
        @DrawableRes
        public static final int shadow_for_popupmenu = 2131296448;
        /**
         * Drawable counterpart of attr.shadow_left; holds 2131296449.
         */
        @DrawableRes
        public static final int shadow_left = 2131296449;
        /**
         * Drawable counterpart of attr.shadow_right; holds 2131296450.
         */
        @DrawableRes
        public static final int shadow_right = 2131296450;
        @DrawableRes
        public static final int shape_pdf_button = 2131296451;
        @DrawableRes
        public static final int title_bar_dropdown_selector = 2131296452;
        @DrawableRes
        public static final int tooltip_frame_dark = 2131296453;
        /**
         * Last drawable ID, 2131296454.
         */
        @DrawableRes
        public static final int tooltip_frame_light = 2131296454;
    }

    /**
     * IDs used for views and other identified items. findViewById returns null when no view in the
     * searched hierarchy carries the given ID, so an ID from another layout compiles and then
     * yields null. The fields are constants and all distinct, so switch (view.getId()) { case
     * R2.id.cancel: ... } works, and no two labels can collide.
     */
    public static final class id {
        /**
         * First id value, 2131492865. The holder ends at wrap_content with 2131493192, 328 fields
         * in all. Names in capitals such as ALT, CTRL and SHIFT are still plain resource IDs, so
         * comparing one with an unrelated int flag never matches by design.
         */
        @IdRes
        public static final int ALT = 2131492865;
        @IdRes
        public static final int CTRL = 2131492866;
        @IdRes
        public static final int FUNCTION = 2131492867;
        @IdRes
        public static final int META = 2131492868;
        @IdRes
        public static final int SHIFT = 2131492869;
        @IdRes
        public static final int SYM = 2131492870;
        @IdRes
        public static final int action0 = 2131492871;
        @IdRes
        public static final int action_bar = 2131492872;
        @IdRes
        public static final int action_bar_activity_content = 2131492873;
        @IdRes
        public static final int action_bar_container = 2131492874;
        @IdRes
        public static final int action_bar_root = 2131492875;
        @IdRes
        public static final int action_bar_spinner = 2131492876;
        @IdRes
        public static final int action_bar_subtitle = 2131492877;
        @IdRes
        public static final int action_bar_title = 2131492878;
        @IdRes
        public static final int action_container = 2131492879;
        @IdRes
        public static final int action_context_bar = 2131492880;
        @IdRes
        public static final int action_divider = 2131492881;
        @IdRes
        public static final int action_image = 2131492882;
        @IdRes
        public static final int action_menu_divider = 2131492883;
        @IdRes
        public static final int action_menu_presenter = 2131492884;
        @IdRes
        public static final int action_mode_bar = 2131492885;
        @IdRes
        public static final int action_mode_bar_stub = 2131492886;
        @IdRes
        public static final int action_mode_close_button = 2131492887;
        @IdRes
        public static final int action_text = 2131492888;
        @IdRes
        public static final int actionbar_divider = 2131492889;
        @IdRes
        public static final int actions = 2131492890;
        @IdRes
        public static final int activity_chooser_view_content = 2131492891;
        @IdRes
        public static final int activity_scan_camera = 2131492892;
        @IdRes
        public static final int activity_scan_content = 2131492893;
        @IdRes
        public static final int activity_scan_finish_tv = 2131492894;
        @IdRes
        public static final int activity_scan_hud = 2131492895;
        @IdRes
        public static final int activity_scan_progressbar = 2131492896;
        @IdRes
        public static final int activity_scan_surfaceview = 2131492897;
        @IdRes
        public static final int activity_scan_wait_spinner = 2131492898;
        /**
         * The string holder also declares add, as 2132082726. This id field is 2131492899.
         * findViewById needs this one and getString needs the string one.
         */
        @IdRes
        public static final int add = 2131492899;
        @IdRes
        public static final int alertTitle = 2131492900;
        @IdRes
        public static final int all = 2131492901;
        @IdRes
        public static final int always = 2131492902;
        @IdRes
        public static final int alwaysScroll = 2131492903;
        @IdRes
        public static final int anchored = 2131492904;
        @IdRes
        public static final int any = 2131492905;
        @IdRes
        public static final int async = 2131492906;
        @IdRes
        public static final int audio_chronometer = 2131492907;
        @IdRes
        public static final int audio_start_iv = 2131492908;
        @IdRes
        public static final int audio_waveformview = 2131492909;
        @IdRes
        public static final int auto = 2131492910;
        @IdRes
        public static final int auto_fit = 2131492911;
        @IdRes
        public static final int auto_focus = 2131492912;
        @IdRes
        public static final int back = 2131492913;
        @IdRes
        public static final int base_toolbar_activity_holder = 2131492914;
        @IdRes
        public static final int basic = 2131492915;
        @IdRes
        public static final int beginning = 2131492916;
        @IdRes
        public static final int blocking = 2131492917;
        @IdRes
        public static final int bottom = 2131492918;
        @IdRes
        public static final int bottom_sheet_gridview = 2131492919;
        @IdRes
        public static final int bottom_sheet_title = 2131492920;
        @IdRes
        public static final int bottom_sheet_title_image = 2131492921;
        @IdRes
        public static final int bs_list_image = 2131492922;
        @IdRes
        public static final int bs_list_title = 2131492923;
        @IdRes
        public static final int bs_main = 2131492924;
        /**
         * Same name as string.bs_more (2132082740). This id value is 2131492925.
         */
        @IdRes
        public static final int bs_more = 2131492925;
        @IdRes
        public static final int btn_menu_all = 2131492926;
        @IdRes
        public static final int btn_menu_delete = 2131492927;
        @IdRes
        public static final int btn_menu_ok = 2131492928;
        @IdRes
        public static final int btn_menu_upload = 2131492929;
        @IdRes
        public static final int buttonPanel = 2131492930;
        /**
         * The string holder's cancel is 2132082741, and this id field is 2131492931. Code that
         * switches on view.getId() must use this holder's field.
         */
        @IdRes
        public static final int cancel = 2131492931;
        @IdRes
        public static final int cancel_action = 2131492932;
        @IdRes
        public static final int center = 2131492933;
        @IdRes
        public static final int chains = 2131492934;
        @IdRes
        public static final int checkbox = 2131492935;
        @IdRes
        public static final int chronometer = 2131492936;
        @IdRes
        public static final int circle = 2131492937;
        @IdRes
        public static final int circular = 2131492938;
        @IdRes
        public static final int collapseActionView = 2131492939;
        @IdRes
        public static final int collapsed = 2131492940;
        @IdRes
        public static final int collect_checkbox = 2131492941;
        @IdRes
        public static final int collect_text = 2131492942;
        /**
         * Counterpart of attr.columnWidth (2130968692). This id field is 2131492943.
         */
        @IdRes
        public static final int columnWidth = 2131492943;
        @IdRes
        public static final int contact_ent_list = 2131492944;
        @IdRes
        public static final int container = 2131492945;
        @IdRes
        public static final int content = 2131492946;
        @IdRes
        public static final int contentPanel = 2131492947;
        @IdRes
        public static final int coordinator = 2131492948;
        @IdRes
        public static final int custom = 2131492949;
        @IdRes
        public static final int customPanel = 2131492950;
        /**
         * decode, decode_failed and decode_succeeded hold 2131492951, 2131492952 and 2131492953.
         * The three are adjacent only because of name order, so code should name each field rather
         * than add offsets to decode.
         */
        @IdRes
        public static final int decode = 2131492951;
        @IdRes
        public static final int decode_failed = 2131492952;
        @IdRes
        public static final int decode_succeeded = 2131492953;
        @IdRes
        public static final int decor_content_parent = 2131492954;
        @IdRes
        public static final int default_activity_button = 2131492955;
        @IdRes
        public static final int design_bottom_sheet = 2131492956;
        @IdRes
        public static final int design_menu_item_action_area = 2131492957;
        @IdRes
        public static final int design_menu_item_action_area_stub = 2131492958;
        @IdRes
        public static final int design_menu_item_text = 2131492959;
        @IdRes
        public static final int design_navigation_view = 2131492960;
        @IdRes
        public static final int dialog_check = 2131492961;
        @IdRes
        public static final int dialog_doing = 2131492962;
        @IdRes
        public static final int dialog_edit = 2131492963;
        @IdRes
        public static final int disableHome = 2131492964;
        @IdRes
        public static final int disabled = 2131492965;
        @IdRes
        public static final int dynamic = 2131492966;
        @IdRes
        public static final int edit_query = 2131492967;
        @IdRes
        public static final int empty = 2131492968;
        @IdRes
        public static final int encode_failed = 2131492969;
        @IdRes
        public static final int encode_succeeded = 2131492970;
        @IdRes
        public static final int end = 2131492971;
        @IdRes
        public static final int end_padder = 2131492972;
        @IdRes
        public static final int ent_text = 2131492973;
        @IdRes
        public static final int expand_activities_button = 2131492974;
        /**
         * The attr holder has expanded too (2130968738). This id field is 2131492975.
         */
        @IdRes
        public static final int expanded = 2131492975;
        @IdRes
        public static final int expanded_menu = 2131492976;
        @IdRes
        public static final int fill = 2131492977;
        @IdRes
        public static final int fixed = 2131492978;
        @IdRes
        public static final int folder_item_ll = 2131492979;
        @IdRes
        public static final int footer_iv = 2131492980;
        @IdRes
        public static final int forever = 2131492981;
        @IdRes
        public static final int front = 2131492982;
        @IdRes
        public static final int gallery_pdf_btn = 2131492983;
        @IdRes
        public static final int gallery_recyclerview = 2131492984;
        @IdRes
        public static final int ghost_view = 2131492985;
        @IdRes
        public static final int gridview = 2131492986;
        @IdRes
        public static final int header = 2131492987;
        @IdRes
        public static final int headerlayout = 2131492988;
        @IdRes
        public static final int hidden = 2131492989;
        @IdRes
        public static final int home = 2131492990;
        @IdRes
        public static final int homeAsUp = 2131492991;
        @IdRes
        public static final int horizontal = 2131492992;
        /**
         * Counterpart of attr.icon (2130968776). This id value is 2131492993.
         */
        @IdRes
        public static final int icon = 2131492993;
        @IdRes
        public static final int icon_group = 2131492994;
        @IdRes
        public static final int ifRoom = 2131492995;
        @IdRes
        public static final int image = 2131492996;
        @IdRes
        public static final int imagepicker_camera_preview_fll = 2131492997;
        @IdRes
        public static final int imagepicker_crop_cropimageview = 2131492998;
        @IdRes
        public static final int imagepicker_grid_footbar = 2131492999;
        @IdRes
        public static final int imagepicker_grid_mask_view = 2131493000;
        @IdRes
        public static final int imagepicker_gv = 2131493001;
        @IdRes
        public static final int imagepicker_item_folder_count_tv = 2131493002;
        @IdRes
        public static final int imagepicker_item_folder_cover_iv = 2131493003;
        @IdRes
        public static final int imagepicker_item_folder_name_tv = 2131493004;
        @IdRes
        public static final int imagepicker_item_grid_add_cb = 2131493005;
        @IdRes
        public static final int imagepicker_item_grid_mask_view = 2131493006;
        @IdRes
        public static final int imagepicker_item_grid_play_iv = 2131493007;
        @IdRes
        public static final int imagepicker_item_grid_thumb_iv = 2131493008;
        @IdRes
        public static final int imagepicker_preview_add_cb = 2131493009;
        @IdRes
        public static final int imagepicker_preview_bottom_bar = 2131493010;
        @IdRes
        public static final int imagepicker_preview_play_iv = 2131493011;
        @IdRes
        public static final int imagepicker_preview_tv = 2131493012;
        @IdRes
        public static final int imagepicker_preview_viewpager = 2131493013;
        @IdRes
        public static final int imagepicker_take_photo_video_tv = 2131493014;
        @IdRes
        public static final int imagepicker_takephoto_ll = 2131493015;
        @IdRes
        public static final int imagepicker_toolbar_describe_tv = 2131493016;
        @IdRes
        public static final int imagepicker_toolbar_down_iv = 2131493017;
        @IdRes
        public static final int imagepicker_video_size_tv = 2131493018;
        @IdRes
        public static final int info = 2131493019;
        @IdRes
        public static final int italic = 2131493020;
        @IdRes
        public static final int item_gallery_bitmap_iv = 2131493021;
        @IdRes
        public static final int item_touch_helper_previous_elevation = 2131493022;
        @IdRes
        public static final int items_view = 2131493023;
        @IdRes
        public static final int iv_icon = 2131493024;
        @IdRes
        public static final int largeLabel = 2131493025;
        @IdRes
        public static final int launch_product_query = 2131493026;
        @IdRes
        public static final int left = 2131493027;
        @IdRes
        public static final int line1 = 2131493028;
        @IdRes
        public static final int line3 = 2131493029;
        @IdRes
        public static final int list = 2131493030;
        @IdRes
        public static final int listMode = 2131493031;
        @IdRes
        public static final int list_item = 2131493032;
        @IdRes
        public static final int mask_view = 2131493033;
        @IdRes
        public static final int masked = 2131493034;
        @IdRes
        public static final int md_buttonDefaultNegative = 2131493035;
        @IdRes
        public static final int md_buttonDefaultNeutral = 2131493036;
        @IdRes
        public static final int md_buttonDefaultPositive = 2131493037;
        @IdRes
        public static final int md_content = 2131493038;
        @IdRes
        public static final int md_contentListViewFrame = 2131493039;
        @IdRes
        public static final int md_contentRecyclerView = 2131493040;
        @IdRes
        public static final int md_contentScrollView = 2131493041;
        @IdRes
        public static final int md_control = 2131493042;
        @IdRes
        public static final int md_customViewFrame = 2131493043;
        /**
         * Counterpart of attr.md_icon (2130968877). This id value is 2131493044.
         */
        @IdRes
        public static final int md_icon = 2131493044;
        @IdRes
        public static final int md_label = 2131493045;
        @IdRes
        public static final int md_minMax = 2131493046;
        @IdRes
        public static final int md_promptCheckbox = 2131493047;
        @IdRes
        public static final int md_root = 2131493048;
        @IdRes
        public static final int md_title = 2131493049;
        @IdRes
        public static final int md_titleFrame = 2131493050;
        @IdRes
        public static final int media_actions = 2131493051;
        @IdRes
        public static final int message = 2131493052;
        @IdRes
        public static final int middle = 2131493053;
        @IdRes
        public static final int mini = 2131493054;
        @IdRes
        public static final int mp3_playpause_btn_iv = 2131493055;
        @IdRes
        public static final int mp3_preview_detail_view_ll = 2131493056;
        @IdRes
        public static final int mp3_song_duration = 2131493057;
        @IdRes
        public static final int mp3_song_elapsed_time = 2131493058;
        @IdRes
        public static final int mp3_song_progress = 2131493059;
        @IdRes
        public static final int multiply = 2131493060;
        @IdRes
        public static final int navigation_header_container = 2131493061;
        @IdRes
        public static final int ne_angle = 2131493062;
        @IdRes
        public static final int never = 2131493063;
        @IdRes
        public static final int none = 2131493064;
        @IdRes
        public static final int normal = 2131493065;
        @IdRes
        public static final int notification_background = 2131493066;
        @IdRes
        public static final int notification_main_column = 2131493067;
        @IdRes
        public static final int notification_main_column_container = 2131493068;
        @IdRes
        public static final int nw_angle = 2131493069;
        @IdRes
        public static final int packed = 2131493070;
        @IdRes
        public static final int pager = 2131493071;
        @IdRes
        public static final int parallax = 2131493072;
        @IdRes
        public static final int parent = 2131493073;
        @IdRes
        public static final int parentPanel = 2131493074;
        @IdRes
        public static final int parent_matrix = 2131493075;
        @IdRes
        public static final int pin = 2131493076;
        @IdRes
        public static final int polygonView = 2131493077;
        @IdRes
        public static final int popup_item_desc_tv = 2131493078;
        @IdRes
        public static final int popup_item_img = 2131493079;
        @IdRes
        public static final int preview_camera_iv = 2131493080;
        @IdRes
        public static final int preview_crop_text = 2131493081;
        @IdRes
        public static final int preview_finish_tv = 2131493082;
        @IdRes
        public static final int preview_next_tv = 2131493083;
        @IdRes
        public static final int preview_scan_iv = 2131493084;
        @IdRes
        public static final int preview_source_fl = 2131493085;
        @IdRes
        public static final int preview_source_iv = 2131493086;
        @IdRes
        public static final int preview_view = 2131493087;
        @IdRes
        public static final int progress_circular = 2131493088;
        @IdRes
        public static final int progress_horizontal = 2131493089;
        @IdRes
        public static final int progress_spinner = 2131493090;
        @IdRes
        public static final int quit = 2131493091;
        @IdRes
        public static final int radio = 2131493092;
        @IdRes
        public static final int record_continue_start = 2131493093;
        @IdRes
        public static final int record_restart = 2131493094;
        @IdRes
        public static final int record_start_iv = 2131493095;
        @IdRes
        public static final int rectangle = 2131493096;
        @IdRes
        public static final int restart_preview = 2131493097;
        @IdRes
        public static final int return_scan_result = 2131493098;
        @IdRes
        public static final int right = 2131493099;
        @IdRes
        public static final int right_icon = 2131493100;
        @IdRes
        public static final int right_side = 2131493101;
        @IdRes
        public static final int save_image_matrix = 2131493102;
        @IdRes
        public static final int save_non_transition_alpha = 2131493103;
        @IdRes
        public static final int save_scale_type = 2131493104;
        @IdRes
        public static final int scan_confirm_iv = 2131493105;
        @IdRes
        public static final int scan_rotate_iv = 2131493106;
        @IdRes
        public static final int scannedAnimation = 2131493107;
        @IdRes
        public static final int screen = 2131493108;
        @IdRes
        public static final int scrollIndicatorDown = 2131493109;
        @IdRes
        public static final int scrollIndicatorUp = 2131493110;
        @IdRes
        public static final int scrollView = 2131493111;
        @IdRes
        public static final int scrollable = 2131493112;
        @IdRes
        public static final int se_angle = 2131493113;
        @IdRes
        public static final int search_badge = 2131493114;
        @IdRes
        public static final int search_bar = 2131493115;
        @IdRes
        public static final int search_book_contents_failed = 2131493116;
        @IdRes
        public static final int search_book_contents_succeeded = 2131493117;
        @IdRes
        public static final int search_button = 2131493118;
        @IdRes
        public static final int search_close_btn = 2131493119;
        @IdRes
        public static final int search_edit_frame = 2131493120;
        @IdRes
        public static final int search_go_btn = 2131493121;
        @IdRes
        public static final int search_mag_icon = 2131493122;
        @IdRes
        public static final int search_plate = 2131493123;
        @IdRes
        public static final int search_src_text = 2131493124;
        @IdRes
        public static final int search_voice_btn = 2131493125;
        @IdRes
        public static final int select_dialog_listview = 2131493126;
        @IdRes
        public static final int shortcut = 2131493127;
        @IdRes
        public static final int showCustom = 2131493128;
        @IdRes
        public static final int showHome = 2131493129;
        /**
         * Counterpart of attr.showTitle (2130968961). This id field is 2131493130.
         */
        @IdRes
        public static final int showTitle = 2131493130;
        @IdRes
        public static final int slide_btn = 2131493131;
        @IdRes
        public static final int smallLabel = 2131493132;
        @IdRes
        public static final int snackbar_action = 2131493133;
        @IdRes
        public static final int snackbar_text = 2131493134;
        @IdRes
        public static final int sourceFrame = 2131493135;
        @IdRes
        public static final int sourceImageView = 2131493136;
        @IdRes
        public static final int spacer = 2131493137;
        @IdRes
        public static final int spacingWidth = 2131493138;
        @IdRes
        public static final int spacingWidthUniform = 2131493139;
        @IdRes
        public static final int split_action_bar = 2131493140;
        @IdRes
        public static final int spread = 2131493141;
        @IdRes
        public static final int spread_inside = 2131493142;
        @IdRes
        public static final int src_atop = 2131493143;
        @IdRes
        public static final int src_in = 2131493144;
        @IdRes
        public static final int src_over = 2131493145;
        @IdRes
        public static final int start = 2131493146;
        @IdRes
        public static final int status_bar_latest_event_content = 2131493147;
        @IdRes
        public static final int submenuarrow = 2131493148;
        @IdRes
        public static final int submit_area = 2131493149;
        @IdRes
        public static final int sw_angle = 2131493150;
        @IdRes
        public static final int swipe = 2131493151;
        /**
         * Counterpart of attr.tabMode (2130969001). This id field is 2131493152.
         */
        @IdRes
        public static final int tabMode = 2131493152;
        @IdRes
        public static final int tag_transition_group = 2131493153;
        @IdRes
        public static final int text = 2131493154;
        @IdRes
        public static final int text2 = 2131493155;
        @IdRes
        public static final int textSpacerNoButtons = 2131493156;
        @IdRes
        public static final int textSpacerNoTitle = 2131493157;
        @IdRes
        public static final int text_input_password_toggle = 2131493158;
        @IdRes
        public static final int textinput_counter = 2131493159;
        @IdRes
        public static final int textinput_error = 2131493160;
        @IdRes
        public static final int texture = 2131493161;
        @IdRes
        public static final int time = 2131493162;
        /**
         * Counterpart of attr.title (2130969034). This id field is 2131493163. The view lookup and
         * the theme lookup each need their own holder.
         */
        @IdRes
        public static final int title = 2131493163;
        @IdRes
        public static final int titleDividerNoCustom = 2131493164;
        @IdRes
        public static final int title_list = 2131493165;
        @IdRes
        public static final int title_template = 2131493166;
        @IdRes
        public static final int toolbar = 2131493167;
        @IdRes
        public static final int toolbar_divide_line_dark = 2131493168;
        @IdRes
        public static final int toolbar_divide_line_normal = 2131493169;
        @IdRes
        public static final int top = 2131493170;
        @IdRes
        public static final int topPanel = 2131493171;
        @IdRes
        public static final int touch_outside = 2131493172;
        @IdRes
        public static final int tracks = 2131493173;
        @IdRes
        public static final int transition_current_scene = 2131493174;
        @IdRes
        public static final int transition_layout_save = 2131493175;
        @IdRes
        public static final int transition_position = 2131493176;
        @IdRes
        public static final int transition_scene_layoutid_cache = 2131493177;
        @IdRes
        public static final int transition_transform = 2131493178;
        @IdRes
        public static final int tv_title = 2131493179;
        @IdRes
        public static final int uniform = 2131493180;
        /**
         * Holds 2131493181. It is used like any other view ID, for findViewById or as a case
         * label.
         */
        @IdRes
        public static final int up = 2131493181;
        @IdRes
        public static final int useLogo = 2131493182;
        @IdRes
        public static final int vertical = 2131493183;
        @IdRes
        public static final int view_holder = 2131493184;
        @IdRes
        public static final int view_offset_helper = 2131493185;
        @IdRes
        public static final int viewfinder_view = 2131493186;
        @IdRes
        public static final int visible = 2131493187;
        @IdRes
        public static final int webview = 2131493188;
        @IdRes
        public static final int webview_progressbar = 2131493189;
        @IdRes
        public static final int withText = 2131493190;
        @IdRes
        public static final int wrap = 2131493191;
        /**
         * Last id value, 2131493192. This is a resource ID named wrap_content, not
         * ViewGroup.LayoutParams.WRAP_CONTENT, which is -2. Giving this field to a layout width or
         * height would ask for a width of 2131493192 pixels.
         */
        @IdRes
        public static final int wrap_content = 2131493192;
    }

    /**
     * IDs of integer resources. Resources.getInteger returns the stored value, which can differ
     * per configuration. The field itself is only the lookup key, so arithmetic or comparisons
     * belong on getInteger's result.
     */
    public static final class integer {
        /**
         * First integer ID, 2131558401. The holder ends at status_bar_notification_info_maxnum
         * with 2131558414, 14 fields in all.
         */
        @IntegerRes
        public static final int abc_config_activityDefaultDur = 2131558401;
        @IntegerRes
        public static final int abc_config_activityShortDur = 2131558402;
        @IntegerRes
        public static final int app_bar_elevation_anim_duration = 2131558403;
        @IntegerRes
        public static final int bottom_sheet_slide_duration = 2131558404;
        /**
         * The name is used as it stands. The field holds 2131558405, and a column count read from
         * it comes only from Resources.getInteger(R2.integer.bs_grid_colum).
         */
        @IntegerRes
        public static final int bs_grid_colum = 2131558405;
        @IntegerRes
        public static final int bs_initial_grid_row = 2131558406;
        @IntegerRes
        public static final int bs_initial_list_row = 2131558407;
        @IntegerRes
        public static final int cancel_button_image_alpha = 2131558408;
        /**
         * Holds 2131558409. If the stored integer is used as an animation duration, it is read
         * with getInteger and passed as a long in milliseconds; the field itself would give a
         * duration of about two billion.
         */
        @IntegerRes
        public static final int config_tooltipAnimTime = 2131558409;
        @IntegerRes
        public static final int design_snackbar_text_max_lines = 2131558410;
        @IntegerRes
        public static final int hide_password_duration = 2131558411;
        /**
         * Holds the ID 2131558412, not the number the resource stores. Only
         * Resources.getInteger(R2.integer.no_limit) yields that stored value, so tests against a
         * limit must use the result of that call.
         */
        @IntegerRes
        public static final int no_limit = 2131558412;
        @IntegerRes
        public static final int show_password_duration = 2131558413;
        /**
         * Last integer ID, 2131558414.
         */
        @IntegerRes
        public static final int status_bar_notification_info_maxnum = 2131558414;
    }

    /**
     * IDs of string resources. Context.getString(id) returns a String, getText(id) keeps any
     * styling spans, and getString(id, args) formats with String.format rules in the current
     * locale. TextView.setText(int) takes the ID and resolves it. The text can differ per locale
     * or other configuration, so a String cached before a configuration change can stay in the old
     * language.
     */
    public static final class string {
        /**
         * First string ID, 2132082689. The holder ends at yes with 2132082876, 188 fields in all.
         * PDF and text_pdf (2132082851) are separate resources, and Java's case-sensitive names
         * keep PDF apart from any lowercase spelling.
         */
        @StringRes
        public static final int PDF = 2132082689;
        @StringRes
        public static final int a_moment_ago = 2132082690;
        @StringRes
        public static final int abc_action_bar_home_description = 2132082691;
        @StringRes
        public static final int abc_action_bar_home_description_format = 2132082692;
        @StringRes
        public static final int abc_action_bar_home_subtitle_description_format = 2132082693;
        @StringRes
        public static final int abc_action_bar_up_description = 2132082694;
        @StringRes
        public static final int abc_action_menu_overflow_description = 2132082695;
        @StringRes
        public static final int abc_action_mode_done = 2132082696;
        @StringRes
        public static final int abc_activity_chooser_view_see_all = 2132082697;
        @StringRes
        public static final int abc_activitychooserview_choose_application = 2132082698;
        @StringRes
        public static final int abc_capital_off = 2132082699;
        @StringRes
        public static final int abc_capital_on = 2132082700;
        @StringRes
        public static final int abc_font_family_body_1_material = 2132082701;
        @StringRes
        public static final int abc_font_family_body_2_material = 2132082702;
        @StringRes
        public static final int abc_font_family_button_material = 2132082703;
        @StringRes
        public static final int abc_font_family_caption_material = 2132082704;
        @StringRes
        public static final int abc_font_family_display_1_material = 2132082705;
        @StringRes
        public static final int abc_font_family_display_2_material = 2132082706;
        @StringRes
        public static final int abc_font_family_display_3_material = 2132082707;
        @StringRes
        public static final int abc_font_family_display_4_material = 2132082708;
        @StringRes
        public static final int abc_font_family_headline_material = 2132082709;
        @StringRes
        public static final int abc_font_family_menu_material = 2132082710;
        @StringRes
        public static final int abc_font_family_subhead_material = 2132082711;
        @StringRes
        public static final int abc_font_family_title_material = 2132082712;
        @StringRes
        public static final int abc_search_hint = 2132082713;
        @StringRes
        public static final int abc_searchview_description_clear = 2132082714;
        @StringRes
        public static final int abc_searchview_description_query = 2132082715;
        @StringRes
        public static final int abc_searchview_description_search = 2132082716;
        @StringRes
        public static final int abc_searchview_description_submit = 2132082717;
        @StringRes
        public static final int abc_searchview_description_voice = 2132082718;
        @StringRes
        public static final int abc_shareactionprovider_share_with = 2132082719;
        @StringRes
        public static final int abc_shareactionprovider_share_with_application = 2132082720;
        @StringRes
        public static final int abc_toolbar_collapse_description = 2132082721;
        @StringRes
        public static final int accept = 2132082722;
        @StringRes
        public static final int account_type = 2132082723;
        @StringRes
        public static final int action_failed = 2132082724;
        @StringRes
        public static final int action_succuss = 2132082725;
        /**
         * The id holder also declares add, as 2131492899. This string field is 2132082726 and goes
         * to getString or setText.
         */
        @StringRes
        public static final int add = 2132082726;
        @StringRes
        public static final int adjust_crop = 2132082727;
        @StringRes
        public static final int ago = 2132082728;
        @StringRes
        public static final int all_images = 2132082729;
        @StringRes
        public static final int all_select = 2132082730;
        @StringRes
        public static final int all_videos = 2132082731;
        @StringRes
        public static final int app_name = 2132082732;
        @StringRes
        public static final int appbar_scrolling_view_behavior = 2132082733;
        @StringRes
        public static final int audio_dialog_message_cancel = 2132082734;
        @StringRes
        public static final int audio_dialog_message_exit = 2132082735;
        @StringRes
        public static final int audio_dialog_message_rerecord = 2132082736;
        @StringRes
        public static final int audio_record = 2132082737;
        /**
         * authorities (2132082738) and file_provider_authorities (2132082774) are two separate
         * string resources. Reading one never yields the other, so code that needs a given
         * authority must pick the field whose stored text matches it.
         */
        @StringRes
        public static final int authorities = 2132082738;
        @StringRes
        public static final int bottom_sheet_behavior = 2132082739;
        /**
         * Counterpart of id.bs_more (2131492925). This string value is 2132082740.
         */
        @StringRes
        public static final int bs_more = 2132082740;
        /**
         * Counterpart of id.cancel (2131492931). This string ID is 2132082741.
         */
        @StringRes
        public static final int cancel = 2132082741;
        @StringRes
        public static final int cancel_message = 2132082742;
        @StringRes
        public static final int cancel_operation_title = 2132082743;
        @StringRes
        public static final int cannot_open_buffer = 2132082744;
        @StringRes
        public static final int cannot_open_document = 2132082745;
        @StringRes
        public static final int cannot_open_document_Reason = 2132082746;
        @StringRes
        public static final int cannot_open_file_Path = 2132082747;
        @StringRes
        public static final int cantCrop = 2132082748;
        @StringRes
        public static final int character_counter_pattern = 2132082749;
        @StringRes
        public static final int choose_value = 2132082750;
        @StringRes
        public static final int complete = 2132082751;
        @StringRes
        public static final int complete_text = 2132082752;
        @StringRes
        public static final int continuerecord = 2132082753;
        @StringRes
        public static final int copied_to_clipboard = 2132082754;
        @StringRes
        public static final int copy = 2132082755;
        @StringRes
        public static final int copy_text = 2132082756;
        /**
         * The weekday fields follow name order, not calendar order: friday 2132082757, monday
         * 2132082758, saturday 2132082759, sunday 2132082760, thursday 2132082761, tuesday
         * 2132082762, wednesday 2132082763, then date_yesterday 2132082764. So
         * R2.string.date_monday + 1 is date_saturday, not date_tuesday, and mapping a day number
         * to text needs an explicit table of fields.
         */
        @StringRes
        public static final int date_friday = 2132082757;
        @StringRes
        public static final int date_monday = 2132082758;
        @StringRes
        public static final int date_saturday = 2132082759;
        @StringRes
        public static final int date_sunday = 2132082760;
        @StringRes
        public static final int date_thursday = 2132082761;
        @StringRes
        public static final int date_tuesday = 2132082762;
        @StringRes
        public static final int date_wednesday = 2132082763;
        @StringRes
        public static final int date_yesterday = 2132082764;
        /**
         * The time-unit fields are spread by name order: days 2132082765, hours 2132082780,
         * minutes 2132082786, months 2132082787, seconds 2132082835, weeks 2132082874, years
         * 2132082875. Code that picks a unit by size must list the fields explicitly instead of
         * stepping through their values.
         */
        @StringRes
        public static final int days = 2132082765;
        @StringRes
        public static final int delete = 2132082766;
        @StringRes
        public static final int dismiss = 2132082767;
        @StringRes
        public static final int document_has_changes_save_them_ = 2132082768;
        @StringRes
        public static final int draw_annotation = 2132082769;
        @StringRes
        public static final int edit_annotations = 2132082770;
        @StringRes
        public static final int ent_default_name = 2132082771;
        @StringRes
        public static final int enter_password = 2132082772;
        @StringRes
        public static final int entering_reflow_mode = 2132082773;
        @StringRes
        public static final int file_provider_authorities = 2132082774;
        @StringRes
        public static final int fill_out_text_field = 2132082775;
        @StringRes
        public static final int finish = 2132082776;
        /**
         * A string that takes arguments is read with getString(id, args). If the argument count or
         * types do not match the stored placeholders, String.format throws an
         * IllegalFormatException subtype at run time, and javac cannot see that because the
         * pattern lives in the resource.
         */
        @StringRes
        public static final int folder_image_count = 2132082777;
        @StringRes
        public static final int format_currently_not_supported = 2132082778;
        @StringRes
        public static final int highlight = 2132082779;
        @StringRes
        public static final int hours = 2132082780;
        @StringRes
        public static final int imagepicker_crop = 2132082781;
        @StringRes
        public static final int ink = 2132082782;
        @StringRes
        public static final int later = 2132082783;
        @StringRes
        public static final int leaving_reflow_mode = 2132082784;
        @StringRes
        public static final int lib_setting_owner_text = 2132082785;
        @StringRes
        public static final int minutes = 2132082786;
        @StringRes
        public static final int months = 2132082787;
        @StringRes
        public static final int more = 2132082788;
        @StringRes
        public static final int name_file = 2132082789;
        @StringRes
        public static final int name_invalid_file_name = 2132082790;
        @StringRes
        public static final int name_record_file = 2132082791;
        /**
         * no (2132082792) and yes (2132082876) are far apart because of name order. Choosing
         * between them means naming each field, not deriving one from the other.
         */
        @StringRes
        public static final int no = 2132082792;
        @StringRes
        public static final int no_further_occurrences_found = 2132082793;
        @StringRes
        public static final int no_text_selected = 2132082794;
        @StringRes
        public static final int no_way_to_send_email = 2132082795;
        @StringRes
        public static final int no_way_to_send_file = 2132082796;
        @StringRes
        public static final int no_way_to_send_message = 2132082797;
        @StringRes
        public static final int not_supported = 2132082798;
        @StringRes
        public static final int nothing_to_save = 2132082799;
        /**
         * ok (2132082800) and okay (2132082801) are separate resources with adjacent IDs. Their
         * texts may differ, so replacing one field with the other can change what the user sees.
         */
        @StringRes
        public static final int ok = 2132082800;
        @StringRes
        public static final int okay = 2132082801;
        @StringRes
        public static final int origin = 2132082802;
        @StringRes
        public static final int origin_size = 2132082803;
        @StringRes
        public static final int outline_title = 2132082804;
        @StringRes
        public static final int parent_directory = 2132082805;
        @StringRes
        public static final int password_toggle_content_description = 2132082806;
        @StringRes
        public static final int path_password_eye = 2132082807;
        @StringRes
        public static final int path_password_eye_mask_strike_through = 2132082808;
        @StringRes
        public static final int path_password_eye_mask_visible = 2132082809;
        @StringRes
        public static final int path_password_strike_through = 2132082810;
        @StringRes
        public static final int picker_title_App_Ver_Dir = 2132082811;
        /**
         * The five white-balance entry strings run from auto at 2132082812 to incandescent at
         * 2132082816, in name order. They are separate from
         * array.pref_camera_whitebalance_entryvalues (2130903043), and index i of that array is
         * not tied to these IDs by any arithmetic.
         */
        @StringRes
        public static final int pref_camera_whitebalance_entry_auto = 2132082812;
        @StringRes
        public static final int pref_camera_whitebalance_entry_cloudy = 2132082813;
        @StringRes
        public static final int pref_camera_whitebalance_entry_daylight = 2132082814;
        @StringRes
        public static final int pref_camera_whitebalance_entry_fluorescent = 2132082815;
        @StringRes
        public static final int pref_camera_whitebalance_entry_incandescent = 2132082816;
        @StringRes
        public static final int preview = 2132082817;
        @StringRes
        public static final int preview_count = 2132082818;
        @StringRes
        public static final int preview_image_count = 2132082819;
        @StringRes
        public static final int print = 2132082820;
        @StringRes
        public static final int print_failed = 2132082821;
        @StringRes
        public static final int record_file_create_fail = 2132082822;
        @StringRes
        public static final int record_finish = 2132082823;
        @StringRes
        public static final int record_start = 2132082824;
        @StringRes
        public static final int record_time_short = 2132082825;
        @StringRes
        public static final int recordupload = 2132082826;
        @StringRes
        public static final int same_file_name_exist = 2132082827;
        @StringRes
        public static final int save = 2132082828;
        @StringRes
        public static final int search = 2132082829;
        @StringRes
        public static final int search_backwards = 2132082830;
        @StringRes
        public static final int search_document = 2132082831;
        @StringRes
        public static final int search_forwards = 2132082832;
        @StringRes
        public static final int search_menu_title = 2132082833;
        @StringRes
        public static final int searching_ = 2132082834;
        @StringRes
        public static final int seconds = 2132082835;
        @StringRes
        public static final int select = 2132082836;
        @StringRes
        public static final int select_complete = 2132082837;
        @StringRes
        public static final int select_limit = 2132082838;
        @StringRes
        public static final int select_text = 2132082839;
        @StringRes
        public static final int send_choosed = 2132082840;
        @StringRes
        public static final int send_now = 2132082841;
        @StringRes
        public static final int sheetrecord = 2132082842;
        @StringRes
        public static final int startrecord = 2132082843;
        @StringRes
        public static final int status_bar_notification_info_overflow = 2132082844;
        @StringRes
        public static final int strike_out = 2132082845;
        @StringRes
        public static final int take_next = 2132082846;
        @StringRes
        public static final int take_photo = 2132082847;
        @StringRes
        public static final int take_photo_video = 2132082848;
        @StringRes
        public static final int take_video = 2132082849;
        @StringRes
        public static final int text_not_found = 2132082850;
        @StringRes
        public static final int text_pdf = 2132082851;
        @StringRes
        public static final int tip = 2132082852;
        @StringRes
        public static final int tip_content_limit = 2132082853;
        @StringRes
        public static final int tip_empty = 2132082854;
        @StringRes
        public static final int tip_file_not_exist = 2132082855;
        @StringRes
        public static final int tip_how_to_scan = 2132082856;
        @StringRes
        public static final int tip_is_loading = 2132082857;
        @StringRes
        public static final int tip_login_alarm = 2132082858;
        @StringRes
        public static final int tip_name_contain_special_char = 2132082859;
        @StringRes
        public static final int tip_scan_failed = 2132082860;
        @StringRes
        public static final int tip_your_scan_result_is_web_do_you_want_to_continue_view = 2132082861;
        @StringRes
        public static final int tip_your_scanning_result_is_what = 2132082862;
        @StringRes
        public static final int title_send_file = 2132082863;
        @StringRes
        public static final int toggle_links = 2132082864;
        @StringRes
        public static final int toggle_reflow_mode = 2132082865;
        @StringRes
        public static final int underline = 2132082866;
        @StringRes
        public static final int unknown_exception = 2132082867;
        @StringRes
        public static final int upload_full_image = 2132082868;
        @StringRes
        public static final int version = 2132082869;
        @StringRes
        public static final int warmtip = 2132082870;
        @StringRes
        public static final int web_browser_not_find = 2132082871;
        @StringRes
        public static final int webview_connect_fail = 2132082872;
        @StringRes
        public static final int webview_retry = 2132082873;
        @StringRes
        public static final int weeks = 2132082874;
        @StringRes
        public static final int years = 2132082875;
        /**
         * Last string ID, 2132082876. Adding a string means giving it its own literal; nothing
         * here renumbers, and classes compiled earlier keep the values they were built with.
         */
        @StringRes
        public static final int yes = 2132082876;
    }
}
