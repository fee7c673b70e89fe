package org.ixtenor.HijriDate;

/**
 * The occasions of each month: index month - 1 in the Iranian, Islamic and Gregorian calendar,
 * sorted by day. Model 1 is a holiday and model 0 an occasion that is not one.
 */
public class HijriCalEvents {

	public static final Event[][] persian = {
		{ new Event("عید نوروز", 1, 1), new Event("عید نوروز", 2, 1),
			new Event("عید نوروز", 3, 1), new Event("عید نوروز", 4, 1),
			new Event("روز جمهوری اسلامی", 12, 1), new Event("روز طبیعت", 13, 1) },
		{ new Event("روز معلم", 12, 0) },
		{ new Event("رحلت امام خمینی", 14, 1), new Event("قیام ۱۵ خرداد", 15, 1) },
		{},
		{},
		{},
		{ new Event("آغاز سال تحصیلی", 1, 0) },
		{},
		{ new Event("شب یلدا", 30, 0) },
		{},
		{ new Event("پیروزی انقلاب اسلامی", 22, 1) },
		{ new Event("ملی شدن صنعت نفت", 29, 1) }
	};

	public static final Event[][] arabic = {
		{ new Event("تاسوعا", 9, 1), new Event("عاشورا", 10, 1) },
		{ new Event("اربعین حسینی", 20, 1),
			new Event("رحلت پیامبر و شهادت امام حسن", 28, 1) },
		{ new Event("میلاد پیامبر", 17, 1) },
		{},
		{},
		{ new Event("شهادت حضرت فاطمه", 3, 1) },
		{ new Event("ولادت امام علی", 13, 1), new Event("مبعث پیامبر", 27, 1) },
		{ new Event("ولادت امام زمان", 15, 1) },
		{ new Event("شهادت امام علی", 21, 1) },
		{ new Event("عید فطر", 1, 1), new Event("عید فطر", 2, 1),
			new Event("شهادت امام جعفر صادق", 25, 1) },
		{},
		{ new Event("عید قربان", 10, 1), new Event("عید غدیر", 18, 1) }
	};

	public static final Event[][] english = {
		{ new Event("آغاز سال نو میلادی", 1, 0) },
		{}, {}, {}, {}, {}, {}, {}, {}, {}, {},
		{ new Event("میلاد مسیح", 25, 0) }
	};
}
