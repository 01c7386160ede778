package com.dradadex;

public final class R {
	public static final class attr {
		public static final int corner_radius=0x7f010000;
	}
	public static final class bool {
		public static final int dev_enable=0x7f060000;
		public static final int notify_sandbox_enable=0x7f060001;
	}
	public static final class id {
		public static final int bt_close=0x7f09004d;
		public static final int tv1=0x7f09004c;
	}
	public static final class integer {
		public static final int update_check_expired_in_day=0x7f070000;
	}
	public static final class layout {
		public static final int activity_notification=0x7f030033;
		public static final int activity_versi=0x7f030044;
	}
	public static final class string {
		public static final int app_name=0x7f080000;
		public static final int cancel=0x7f080002;
		public static final int notify_connecting_server=0x7f08000b;
		public static final int notify_get_device_id_fail=0x7f080011;
		public static final int notify_off_fail=0x7f080010;
		public static final int notify_off_success=0x7f08000f;
		public static final int notify_on_fail=0x7f08000e;
		public static final int notify_on_success=0x7f08000d;
		public static final int notify_server_connection_fail=0x7f08000c;
		public static final int ok=0x7f080001;
		public static final int versi_cancel_later=0x7f080009;
		public static final int versi_cancel_remindlater=0x7f080008;
		public static final int versi_msg_loading=0x7f080003;
		public static final int versi_noupdate_content=0x7f080007;
		public static final int versi_ok_update=0x7f08000a;
		public static final int versi_update_content=0x7f080006;
		public static final int versi_update_title=0x7f080005;
		public static final int versi_updatecheck_title=0x7f080004;
	}
	public static final class styleable {
		public static final int[] RoundedImageView={
			0x7f010000
		};
		public static final int RoundedImageView_corner_radius=0;
	}
}
