/*
 * Supplies comparators for lists of SelectItem<ApkInfo>, chosen by an int sort code, that order by
 * name, date or fileSize, each ascending or descending. Each comparator is built the first time
 * its code is requested and cached in a static field, so later calls return the same instance. The
 * descending variants simply swap the two operands.
 */
package com.renremex.systemuninstaller;

import java.util.Comparator;

/**
 * 实现对list sort方法类
 */

public class SortMethods {
	/**
	 * The DOWN codes (0, 1, 2) and UP codes (10, 12, 14) must stay distinct, because getComparator
	 * picks a branch by plain equality.
	 */
	final static int SORTMETHOD_NAME_DOWN = 0;
	final static int SORTMETHOD_NAME_UP = 10;
	final static int SORTMETHOD_TIME_DOWN = 1;
	final static int SORTMETHOD_TIME_UP = 12;
	final static int SORTMETHOD_SIZE_DOWN = 2;
	final static int SORTMETHOD_SIZE_UP = 14;
	/**
	 * The default is descending by date, so the largest date comes first.
	 */
	final static int SORTMETHOD_DEFAULT = SORTMETHOD_TIME_DOWN;

	private static Comparator<SelectItem<ApkInfo>> nameUp = null;
	private static Comparator<SelectItem<ApkInfo>> nameDown = null;
	private static Comparator<SelectItem<ApkInfo>> timeUp = null;
	private static Comparator<SelectItem<ApkInfo>> timeDown = null;
	private static Comparator<SelectItem<ApkInfo>> sizeUp = null;
	private static Comparator<SelectItem<ApkInfo>> sizeDown = null;

	/**
	 * Any code not listed above, for example 3, returns null, so callers must handle a missing
	 * comparator.
	 */
	static Comparator<SelectItem<ApkInfo>> getComparator(int sortmethod) {
		Comparator<SelectItem<ApkInfo>> comparator = null;

		if (SORTMETHOD_NAME_UP == sortmethod) {

			if (nameUp == null)
				nameUp = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {
						// String.compareTo is case-sensitive and compares UTF-16 code units, so
						// "Zoo" sorts before "apple".
						return lhs.data.name.compareTo(rhs.data.name);
					}

				};
			comparator = nameUp;
		} else if (SORTMETHOD_NAME_DOWN == sortmethod) {

			if (nameDown == null)
				nameDown = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {

						// Swapping lhs and rhs reverses the order, so "b" comes before "a".
						return rhs.data.name.compareTo(lhs.data.name);
					}
				};
			comparator = nameDown;
		} else if (SORTMETHOD_TIME_UP == sortmethod) {
			if (timeUp == null)
				timeUp = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {
						// Compares boxed longs instead of subtracting, so even widely apart dates
						// cannot overflow into a wrong sign.
						return Long.valueOf(lhs.data.date).compareTo(
								rhs.data.date);
					}

				};
			comparator = timeUp;
		} else if (SORTMETHOD_TIME_DOWN == sortmethod) {
			if (timeDown == null)
				timeDown = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {
						// rhs is compared with lhs here, so the larger date comes first.
						return Long.valueOf(rhs.data.date).compareTo(
								lhs.data.date);
					}

				};
			comparator = timeDown;
		} else if (SORTMETHOD_SIZE_UP == sortmethod) {
			if (sizeUp == null)
				sizeUp = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {
						return Long.valueOf(lhs.data.fileSize).compareTo(
								rhs.data.fileSize);
					}

				};
			comparator = sizeUp;
		} else if (SORTMETHOD_SIZE_DOWN == sortmethod) {
			if (sizeDown == null)
				sizeDown = new Comparator<SelectItem<ApkInfo>>() {

					@Override
					public int compare(SelectItem<ApkInfo> lhs,
							SelectItem<ApkInfo> rhs) {
						// Descending size: a fileSize of 2048 sorts before 1024.
						return Long.valueOf(rhs.data.fileSize).compareTo(
								lhs.data.fileSize);
					}

				};
			comparator = sizeDown;
		}
		return comparator;
	}
}
