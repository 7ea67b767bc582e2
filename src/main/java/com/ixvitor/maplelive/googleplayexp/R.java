package com.ixvitor.maplelive.googleplayexp;

public final class R {
    public static final class anim {
        public static final int anim_buy=0x7f040000;
    }
    public static final class attr {
        public static final int adtype=0x7f010001;
        public static final int age=0x7f010003;
        public static final int allowcall=0x7f010008;
        public static final int appcode=0x7f010000;
        public static final int dynamicReloadInterval=0x7f010005;
        public static final int effect=0x7f010007;
        public static final int gender=0x7f010002;
        public static final int gps=0x7f010006;
        public static final int reloadInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int clause=0x7f020001;
        public static final int close=0x7f020002;
        public static final int facebook_icon=0x7f020003;
        public static final int help014=0x7f020004;
        public static final int help015=0x7f020005;
        public static final int help016=0x7f020006;
        public static final int helpen000=0x7f020007;
        public static final int helpen001=0x7f020008;
        public static final int helpen002=0x7f020009;
        public static final int helpen003=0x7f02000a;
        public static final int helpen004=0x7f02000b;
        public static final int helpen005=0x7f02000c;
        public static final int helpen006=0x7f02000d;
        public static final int helpen007=0x7f02000e;
        public static final int helpen008=0x7f02000f;
        public static final int helpen009=0x7f020010;
        public static final int helpen010=0x7f020011;
        public static final int helpen011=0x7f020012;
        public static final int helpen012=0x7f020013;
        public static final int helpen013=0x7f020014;
        public static final int helpko000=0x7f020015;
        public static final int helpko001=0x7f020016;
        public static final int helpko002=0x7f020017;
        public static final int helpko003=0x7f020018;
        public static final int helpko004=0x7f020019;
        public static final int helpko005=0x7f02001a;
        public static final int helpko006=0x7f02001b;
        public static final int helpko007=0x7f02001c;
        public static final int helpko008=0x7f02001d;
        public static final int helpko009=0x7f02001e;
        public static final int helpko010=0x7f02001f;
        public static final int helpko011=0x7f020020;
        public static final int helpko012=0x7f020021;
        public static final int helpko013=0x7f020022;
        public static final int helpko017=0x7f020023;
        public static final int icon=0x7f020024;
        public static final int iconfree=0x7f020025;
        public static final int infoen=0x7f020026;
        public static final int infoko=0x7f020027;
        public static final int open_00=0x7f020028;
        public static final int open_01=0x7f020029;
        public static final int open_02=0x7f02002a;
        public static final int open_03=0x7f02002b;
        public static final int open_04=0x7f02002c;
        public static final int out=0x7f02002d;
        public static final int out2=0x7f02002e;
    }
    public static final class id {
        public static final int IMELayout=0x7f060012;
        public static final int IMEText=0x7f060013;
        public static final int IMEText2=0x7f060014;
        public static final int MainProgressbar=0x7f060017;
        public static final int PbLayout=0x7f060016;
        public static final int SelCharacterGallery=0x7f060001;
        public static final int SelCharacterGallerylayout=0x7f060000;
        public static final int TextLength=0x7f060015;
        public static final int buildinfo=0x7f060010;
        public static final int buildinfoLayout=0x7f06000f;
        public static final int button1=0x7f06000d;
        public static final int button2=0x7f06000e;
        public static final int clauselinearLayout3=0x7f060004;
        public static final int clausewebview=0x7f060005;
        public static final int effImage=0x7f060003;
        public static final int gl_container=0x7f060011;
        public static final int helpgallery=0x7f060006;
        public static final int helpnavi=0x7f060008;
        public static final int helpoutimage=0x7f060007;
        public static final int imageView1=0x7f06000b;
        public static final int imageView2=0x7f06000c;
        public static final int navi=0x7f060002;
        public static final int noticewebview=0x7f06001f;
        public static final int progressBar1=0x7f060018;
        public static final int relativeLayout1=0x7f06000a;
        public static final int scrollView1=0x7f060009;
        public static final int webviewBtnClose=0x7f06001d;
        public static final int webviewBtnReturn=0x7f06001c;
        public static final int webviewContentLayout=0x7f06001e;
        public static final int webviewLayout=0x7f060019;
        public static final int webviewTextView=0x7f06001b;
        public static final int webviewmenuLayout=0x7f06001a;
    }
    public static final class layout {
        public static final int character=0x7f030000;
        public static final int clause=0x7f030001;
        public static final int help=0x7f030002;
        public static final int info=0x7f030003;
        public static final int main=0x7f030004;
        public static final int progressbar=0x7f030005;
        public static final int webview=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class styleable {
        public static final int com_cauly_android_ad_AdView[]={
      0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
      0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
      0x7f010008
        };
        public static final int com_cauly_android_ad_AdView_adtype=1;
        public static final int com_cauly_android_ad_AdView_age=3;
        public static final int com_cauly_android_ad_AdView_allowcall=8;
        public static final int com_cauly_android_ad_AdView_appcode=0;
        public static final int com_cauly_android_ad_AdView_dynamicReloadInterval=5;
        public static final int com_cauly_android_ad_AdView_effect=7;
        public static final int com_cauly_android_ad_AdView_gender=2;
        public static final int com_cauly_android_ad_AdView_gps=6;
        public static final int com_cauly_android_ad_AdView_reloadInterval=4;
    }
}
