package com.torbezo.common.library;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f01002f;
        public static final int buttonDrawable=0x7f010039;
        public static final int buttonTextColor=0x7f010038;
        public static final int buttonTextSize=0x7f010037;
        public static final int contentBackgroundColor=0x7f01001d;
        public static final int descriptivePaddingLeft=0x7f01000e;
        public static final int descriptivePaddingTop=0x7f01000f;
        public static final int descriptiveText=0x7f01000b;
        public static final int descriptiveTextAlign=0x7f010010;
        public static final int descriptiveTextColor=0x7f01000c;
        public static final int descriptiveTextSize=0x7f01000d;
        public static final int disabledalpha=0x7f010021;
        public static final int dividerColor=0x7f010017;
        public static final int dividerWidth=0x7f010018;
        public static final int fadingEdgeWidth=0x7f01002e;
        public static final int fillColor=0x7f010030;
        public static final int flipBackgroundColor=0x7f010003;
        public static final int flipBackgroundDrawable=0x7f010008;
        public static final int flipTextColor=0x7f010004;
        public static final int focusalpha=0x7f01001f;
        public static final int footerColor=0x7f01002c;
        public static final int footerStrokeWidth=0x7f01002b;
        public static final int gravity=0x7f010002;
        public static final int headerBackgroundColor=0x7f010000;
        public static final int headerHeight=0x7f01002a;
        public static final int headerPaddingBottom=0x7f01001a;
        public static final int headerPaddingLeft=0x7f01001b;
        public static final int headerPaddingRight=0x7f01001c;
        public static final int headerPaddingTop=0x7f010019;
        public static final int headerStateIndicatorIcon=0x7f010016;
        public static final int headerText=0x7f010011;
        public static final int headerTextBold=0x7f010014;
        public static final int headerTextColor=0x7f010013;
        public static final int headerTextShadowColor=0x7f010015;
        public static final int headerTextSize=0x7f010012;
        public static final int horizontalSpacing=0x7f01003b;
        public static final int inactiveTextColor=0x7f010024;
        public static final int indicatorColor=0x7f010028;
        public static final int indicatorLength=0x7f010027;
        public static final int indicatorStrokeWidth=0x7f010026;
        public static final int isenabled=0x7f010022;
        public static final int layoutExpanded=0x7f01001e;
        public static final int maxDataItemsBeforeAveraging=0x7f010034;
        public static final int maxTitleWidthOnScreen=0x7f01002d;
        public static final int parallaxMaxHeight=0x7f01000a;
        public static final int parallaxMinHeight=0x7f010009;
        public static final int progressBarDrawable=0x7f01003a;
        public static final int roundedCornerRadius=0x7f010005;
        public static final int showGradient=0x7f010006;
        public static final int sliderThumbDiameter=0x7f010035;
        public static final int sliderThumbImageResourceID=0x7f010036;
        public static final int snapToValues=0x7f010033;
        public static final int strokeColor=0x7f010031;
        public static final int strokeWidth=0x7f010032;
        public static final int text=0x7f010007;
        public static final int textColor=0x7f010023;
        public static final int textSize=0x7f010025;
        public static final int textStyle=0x7f010001;
        public static final int titleOffset=0x7f010029;
        public static final int unfocusalpha=0x7f010020;
        public static final int verticalSpacing=0x7f01003c;
    }
    public static final class color {
        public static final int viewpagerheader_backgroundendgradientoverlay=0x7f080005;
        public static final int viewpagerheader_backgroundstartgradientoverlay=0x7f080004;
        public static final int viewpagerheader_endfadecolor=0x7f080001;
        public static final int viewpagerheader_selectedtitlecolor=0x7f080002;
        public static final int viewpagerheader_selectorcolor=0x7f080003;
        public static final int viewpagerheader_startfadecolor=0x7f080000;
    }
    public static final class dimen {
        public static final int viewpagerheader_fadewidth=0x7f070001;
        public static final int viewpagerheader_titlefontsize=0x7f070002;
        public static final int viewpagerheader_titlepaddingbottom=0x7f070000;
        public static final int viewpagerheader_footerlineheight = 0x7f070005;
        public static final int viewpagerheader_height = 0x7f070007;
        public static final int viewpagerheader_maximumtitlewidth = 0x7f070006;
        public static final int viewpagerheader_selectorlineheight = 0x7f070003;
        public static final int viewpagerheader_selectorlinewidth = 0x7f070004;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02006f;
    }
    public static final class id {
        public static final int bold=0x7f040001;
        public static final int bottom=0x7f040007;
        public static final int buttonSurveyNext = 0x7f04008c;
        public static final int buttonSurveyPrev = 0x7f04008b;
        public static final int center=0x7f040004;
        public static final int italic=0x7f040002;
        public static final int left=0x7f040003;
        public static final int normal=0x7f040000;
        public static final int progressBarProgress = 0x7f04008a;
        public static final int right=0x7f040005;
        public static final int surveyQuestionContainer = 0x7f040089;
        public static final int top=0x7f040006;
    }
    public static final class layout {
        public static final int main=0x7f030020;
        public static final int surveyview_view = 0x7f030029;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f060000;
        public static final int ViewPagerHeaderView=0x7f060001;
    }
    public static final class styleable {
        public static final int[] DescriptiveEditText = { 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
        public static final int DescriptiveEditText_descriptivePaddingLeft=3;
        public static final int DescriptiveEditText_descriptivePaddingTop=4;
        public static final int DescriptiveEditText_descriptiveText=0;
        public static final int DescriptiveEditText_descriptiveTextAlign=5;
        public static final int DescriptiveEditText_descriptiveTextColor=1;
        public static final int DescriptiveEditText_descriptiveTextSize=2;
        public static final int[] ExpandableLinearLayout = { 0x7f010000, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e };
        public static final int ExpandableLinearLayout_contentBackgroundColor=13;
        public static final int ExpandableLinearLayout_dividerColor=7;
        public static final int ExpandableLinearLayout_dividerWidth=8;
        public static final int ExpandableLinearLayout_headerBackgroundColor=0;
        public static final int ExpandableLinearLayout_headerPaddingBottom=10;
        public static final int ExpandableLinearLayout_headerPaddingLeft=11;
        public static final int ExpandableLinearLayout_headerPaddingRight=12;
        public static final int ExpandableLinearLayout_headerPaddingTop=9;
        public static final int ExpandableLinearLayout_headerStateIndicatorIcon=6;
        public static final int ExpandableLinearLayout_headerText=1;
        public static final int ExpandableLinearLayout_headerTextBold=4;
        public static final int ExpandableLinearLayout_headerTextColor=3;
        public static final int ExpandableLinearLayout_headerTextShadowColor=5;
        public static final int ExpandableLinearLayout_headerTextSize=2;
        public static final int ExpandableLinearLayout_layoutExpanded=14;
        public static final int[] FadingButtonImageView = { 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
        public static final int FadingButtonImageView_disabledalpha=2;
        public static final int FadingButtonImageView_focusalpha=0;
        public static final int FadingButtonImageView_isenabled=3;
        public static final int FadingButtonImageView_unfocusalpha=1;
        public static final int[] FilledBarGraphView = { 0x7f010023, 0x7f010025, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036 };
        public static final int FilledBarGraphView_backgroundColor=2;
        public static final int FilledBarGraphView_fillColor=3;
        public static final int FilledBarGraphView_maxDataItemsBeforeAveraging=7;
        public static final int FilledBarGraphView_sliderThumbDiameter=8;
        public static final int FilledBarGraphView_sliderThumbImageResourceID=9;
        public static final int FilledBarGraphView_snapToValues=6;
        public static final int FilledBarGraphView_strokeColor=4;
        public static final int FilledBarGraphView_strokeWidth=5;
        public static final int FilledBarGraphView_textColor=0;
        public static final int FilledBarGraphView_textSize=1;
        public static final int[] FlipView = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010025 };
        public static final int FlipView_flipBackgroundColor=1;
        public static final int FlipView_flipBackgroundDrawable=6;
        public static final int FlipView_flipTextColor=2;
        public static final int FlipView_gravity=0;
        public static final int FlipView_roundedCornerRadius=3;
        public static final int FlipView_showGradient=4;
        public static final int FlipView_text=5;
        public static final int FlipView_textSize=7;
        public static final int[] FlowLayout = { 0x7f01003b, 0x7f01003c };
        public static final int FlowLayout_horizontalSpacing=0;
        public static final int FlowLayout_verticalSpacing=1;
        public static final int[] ListView = { 0x7f010009, 0x7f01000a };
        public static final int ListView_parallaxMaxHeight=1;
        public static final int ListView_parallaxMinHeight=0;
        public static final int[] PageIndicatorView = { 0x7f010028, 0x7f01002f };
        public static final int PageIndicatorView_backgroundColor=1;
        public static final int PageIndicatorView_indicatorColor=0;
        public static final int[] SurveyWizardView = { 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a };
        public static final int SurveyWizardView_buttonDrawable=2;
        public static final int SurveyWizardView_buttonTextColor=1;
        public static final int SurveyWizardView_buttonTextSize=0;
        public static final int SurveyWizardView_progressBarDrawable=3;
        public static final int[] VenueProfileImageGallery = { 0x0101004c };
        public static final int VenueProfileImageGallery_android_galleryItemBackground=0;
        public static final int[] ViewPagerHeaderView = { 0x7f010001, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f };
        public static final int ViewPagerHeaderView_backgroundColor=13;
        public static final int ViewPagerHeaderView_fadingEdgeWidth=12;
        public static final int ViewPagerHeaderView_footerColor=10;
        public static final int ViewPagerHeaderView_footerStrokeWidth=9;
        public static final int ViewPagerHeaderView_headerHeight=8;
        public static final int ViewPagerHeaderView_inactiveTextColor=2;
        public static final int ViewPagerHeaderView_indicatorColor=6;
        public static final int ViewPagerHeaderView_indicatorLength=5;
        public static final int ViewPagerHeaderView_indicatorStrokeWidth=4;
        public static final int ViewPagerHeaderView_maxTitleWidthOnScreen=11;
        public static final int ViewPagerHeaderView_textColor=1;
        public static final int ViewPagerHeaderView_textSize=3;
        public static final int ViewPagerHeaderView_textStyle=0;
        public static final int ViewPagerHeaderView_titleOffset=7;
    }
}
