package com.quavatro.cyvozo.log.upload;

public final class R {
    public static final class color {
        public static final int upload_color_1=0x7f0602cd;
    }
    public static final class drawable {
        public static final int ik_log_upload_loading_1=0x7f08024a;
        public static final int ik_log_upload_loading_10=0x7f08024b;
        public static final int ik_log_upload_loading_11=0x7f08024c;
        public static final int ik_log_upload_loading_12=0x7f08024d;
        public static final int ik_log_upload_loading_13=0x7f08024e;
        public static final int ik_log_upload_loading_14=0x7f08024f;
        public static final int ik_log_upload_loading_15=0x7f080250;
        public static final int ik_log_upload_loading_16=0x7f080251;
        public static final int ik_log_upload_loading_17=0x7f080252;
        public static final int ik_log_upload_loading_18=0x7f080253;
        public static final int ik_log_upload_loading_19=0x7f080254;
        public static final int ik_log_upload_loading_2=0x7f080255;
        public static final int ik_log_upload_loading_20=0x7f080256;
        public static final int ik_log_upload_loading_21=0x7f080257;
        public static final int ik_log_upload_loading_22=0x7f080258;
        public static final int ik_log_upload_loading_23=0x7f080259;
        public static final int ik_log_upload_loading_24=0x7f08025a;
        public static final int ik_log_upload_loading_25=0x7f08025b;
        public static final int ik_log_upload_loading_26=0x7f08025c;
        public static final int ik_log_upload_loading_27=0x7f08025d;
        public static final int ik_log_upload_loading_28=0x7f08025e;
        public static final int ik_log_upload_loading_29=0x7f08025f;
        public static final int ik_log_upload_loading_3=0x7f080260;
        public static final int ik_log_upload_loading_30=0x7f080261;
        public static final int ik_log_upload_loading_31=0x7f080262;
        public static final int ik_log_upload_loading_32=0x7f080263;
        public static final int ik_log_upload_loading_33=0x7f080264;
        public static final int ik_log_upload_loading_34=0x7f080265;
        public static final int ik_log_upload_loading_35=0x7f080266;
        public static final int ik_log_upload_loading_4=0x7f080267;
        public static final int ik_log_upload_loading_5=0x7f080268;
        public static final int ik_log_upload_loading_6=0x7f080269;
        public static final int ik_log_upload_loading_7=0x7f08026a;
        public static final int ik_log_upload_loading_8=0x7f08026b;
        public static final int ik_log_upload_loading_9=0x7f08026c;
        public static final int ik_upload_log_pull_refresh=0x7f08026d;
        public static final int ik_upload_log_shape_circle_white=0x7f08026e;
    }
    public static final class id {
        public static final int dialog_log_upload_content=0x7f09014a;
        public static final int dialog_log_upload_iv=0x7f09014b;
        public static final int dialog_log_upload_progress=0x7f09014c;
    }
    public static final class layout {
        public static final int ik_log_upload_dialog=0x7f0b00ec;
    }
    public static final class string {
        public static final int app_name=0x7f0d0044;
    }
    public static final class style {
        public static final int UploadDialog=0x7f0e0198;
    }
}
