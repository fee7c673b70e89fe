package org.ixtenor.android.hijrical;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int CalendarItemBlue=0x7f060001;
        public static final int Black=0x7f060003;
        public static final int MyWidgetColor=0x7f060000;
        public static final int Orange=0x7f060004;
        public static final int White=0x7f060002;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int cross=0x7f020001;
        public static final int event=0x7f020002;
        public static final int hijrical=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int moon=0x7f020005;
        public static final int moonlogo=0x7f020006;
        public static final int sun=0x7f020007;
    }
    public static final class id {
        public static final int TextView01=0x7f080016;
        public static final int about_ok=0x7f080002;
        public static final int arabic_cancel=0x7f080005;
        public static final int arabic_offset=0x7f080003;
        public static final int arabic_set=0x7f080004;
        public static final int calendaritem_text=0x7f080007;
        public static final int calendaritem_title=0x7f080006;
        public static final int cmdNext=0x7f08002e;
        public static final int cmdNextY=0x7f08002f;
        public static final int cmdPrev=0x7f08002a;
        public static final int cmdPrevY=0x7f080029;
        public static final int editText1=0x7f080001;
        public static final int event_alarmtime=0x7f080017;
        public static final int event_begin=0x7f080011;
        public static final int event_calendar=0x7f08000d;
        public static final int event_cancel=0x7f08001a;
        public static final int event_description=0x7f080019;
        public static final int event_ok=0x7f08001b;
        public static final int event_t1=0x7f08000b;
        public static final int event_t2=0x7f08000e;
        public static final int event_t3=0x7f080010;
        public static final int event_t4=0x7f080012;
        public static final int event_t5=0x7f080018;
        public static final int event_t6=0x7f08000c;
        public static final int event_time=0x7f080013;
        public static final int event_title=0x7f08000f;
        public static final int event_withalarm=0x7f080015;
        public static final int eventalarm_cancel=0x7f08000a;
        public static final int eventalarm_offset=0x7f080008;
        public static final int eventalarm_set=0x7f080009;
        public static final int frmCalendar=0x7f080030;
        public static final int imageView1=0x7f080000;
        public static final int imageView2=0x7f08001d;
        public static final int imageView3=0x7f080020;
        public static final int information_arabic=0x7f08001f;
        public static final int information_event=0x7f080024;
        public static final int information_gregorian=0x7f080022;
        public static final int information_ok=0x7f080025;
        public static final int information_persian=0x7f08001c;
        public static final int information_sendevent=0x7f080028;
        public static final int information_setevent=0x7f080026;
        public static final int information_showcalendar=0x7f080027;
        public static final int menu_exit=0x7f08003b;
        public static final int menu_goto_greg=0x7f080037;
        public static final int menu_goto_persian=0x7f080038;
        public static final int menu_preferences=0x7f08003a;
        public static final int menu_today=0x7f080039;
        public static final int persian_cancel=0x7f080035;
        public static final int persian_day=0x7f080033;
        public static final int persian_month=0x7f080032;
        public static final int persian_set=0x7f080034;
        public static final int persian_year=0x7f080031;
        public static final int textView1=0x7f080014;
        public static final int textView2=0x7f080023;
        public static final int textView3=0x7f08001e;
        public static final int textView5=0x7f080021;
        public static final int txtInfoDay=0x7f08002d;
        public static final int txtInfoMonth=0x7f08002c;
        public static final int txtInfoYear=0x7f08002b;
        public static final int widget_image=0x7f080036;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int arabicoffset=0x7f030001;
        public static final int calendaritem=0x7f030002;
        public static final int customalarmtime=0x7f030003;
        public static final int event=0x7f030004;
        public static final int information=0x7f030005;
        public static final int main=0x7f030006;
        public static final int persiangoto=0x7f030007;
        public static final int widget=0x7f030008;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int app_descrption=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int hijrical_widget_info=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
