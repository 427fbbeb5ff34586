package android.support.v7.c;

public final class a {
	
	/**
	 * Each index constant is a position in the RecyclerView array below, so spanCount is 2 and
	 * reverseLayout is 3. Reordering either side breaks lookups.
	 */
	public static final class a_2 {
		/**
		 * <p>
		 * 此处往下是常规RecyclerView可能使用的样式属性。
		 * </p>
		 * <attr name="android:orientation" />
		 */
		public static final int RecyclerView_android_orientation = 0;
		/**
		 * 设置的布局管理器。
		 */
		public static final int RecyclerView_layoutManager = 1;
		/**
		 * 是否反向布局。
		 */
		public static final int RecyclerView_reverseLayout = 3;
		/**
		 * 网格布局列数。
		 */
		public static final int RecyclerView_spanCount = 2;
		/**
		 * 是否数据从末尾显示起。
		 */
		public static final int RecyclerView_stackFromEnd = 4;

		/**
		 * RecyclerView 的样式属性，顺序与上面的下标一致。
		 */
		public static final int[] RecyclerView = new int[]{
			// android:orientation
			16842948,
			// layoutManager
			2130772251,
			// spanCount
			2130772252,
			// reverseLayout
			2130772253,
			// stackFromEnd
			2130772254
		};
	}
}
