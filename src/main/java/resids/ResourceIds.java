/*
 * Groups attribute ids into int arrays and names zero-based positions within them; each
 * xAttributeIndexN constant indexes the array whose name starts with the same word, so
 * tintAttributeIds[tintAttributeIndex3] gives the id at position 3. One id can sit at different
 * positions in different arrays, so an index constant only has meaning with its own array. Each
 * array lists its ids in ascending numeric order, and adding or removing an id shifts every later
 * position, so the matching index constants must change with it.
 */
package resids;

/**
 * Styled attribute id arrays and the positions of single attributes within them.
 */

public final class ResourceIds
{
	/**
	 * Index 3 of the six-entry tintAttributeIds is 2130903440; that same id sits at position 13 of
	 * themeAttributeIds, which shows why tint and theme indices cannot be swapped.
	 */
	public static final int tintAttributeIndex3 = 3;
	/**
	 * The appearance indices 117 through 126 cover the last ten slots of the 127-entry
	 * appearanceAttributeIds; for example, index 117 reads 2130903958.
	 */
	public static final int appearanceAttributeIndex117 = 117;
	/**
	 * The view indices run from 0 to 22 with no gaps, covering each entry of the 23-entry
	 * viewAttributeIds; index 9 reads 16843235.
	 */
	public static final int viewAttributeIndex9 = 9;
	/**
	 * Index 2 of drawableAttributeIds reads 16842903; the drawable indices in use are 0 to 5 and
	 * 10 to 15.
	 */
	public static final int drawableAttributeIndex2 = 2;
	public static final int tintAttributeIndex4 = 4;
	public static final int appearanceAttributeIndex118 = 118;
	public static final int viewAttributeIndex10 = 10;
	public static final int drawableAttributeIndex3 = 3;
	public static final int tintAttributeIndex5 = 5;
	public static final int appearanceAttributeIndex119 = 119;
	public static final int viewAttributeIndex11 = 11;
	public static final int drawableAttributeIndex4 = 4;
	public static final int appearanceAttributeIndex120 = 120;
	public static final int viewAttributeIndex12 = 12;
	public static final int drawableAttributeIndex5 = 5;
	/**
	 * The input indices 0 through 7 cover all eight entries of inputAttributeIds; index 0 reads
	 * 16842994, which is also position 1 of clickableAttributeIds.
	 */
	public static final int inputAttributeIndex0 = 0;
	public static final int appearanceAttributeIndex121 = 121;
	public static final int viewAttributeIndex13 = 13;
	/**
	 * Drawable index 10 reads 16843692. Positions 12 to 15 hold the same four ids that
	 * widgetAttributeIds holds at positions 16, 17, 20 and 21.
	 */
	public static final int drawableAttributeIndex10 = 10;
	public static final int inputAttributeIndex1 = 1;
	public static final int appearanceAttributeIndex122 = 122;
	public static final int viewAttributeIndex14 = 14;
	public static final int drawableAttributeIndex11 = 11;
	public static final int inputAttributeIndex2 = 2;
	public static final int appearanceAttributeIndex123 = 123;
	public static final int viewAttributeIndex15 = 15;
	public static final int drawableAttributeIndex12 = 12;
	public static final int inputAttributeIndex3 = 3;
	public static final int appearanceAttributeIndex124 = 124;
	public static final int viewAttributeIndex16 = 16;
	public static final int drawableAttributeIndex13 = 13;
	public static final int inputAttributeIndex4 = 4;
	public static final int appearanceAttributeIndex125 = 125;
	public static final int viewAttributeIndex17 = 17;
	public static final int drawableAttributeIndex14 = 14;
	public static final int inputAttributeIndex5 = 5;
	public static final int appearanceAttributeIndex126 = 126;
	public static final int viewAttributeIndex18 = 18;
	public static final int drawableAttributeIndex15 = 15;
	public static final int inputAttributeIndex6 = 6;
	public static final int viewAttributeIndex19 = 19;
	public static final int inputAttributeIndex7 = 7;
	/**
	 * shapeAttributeIds has a single entry, so 0 is its only valid index; singleAttributeId and
	 * flagAttributeId likewise allow only index 0.
	 */
	public static final int shapeAttributeIndex0 = 0;
	public static final int viewAttributeIndex20 = 20;
	/**
	 * The icon indices are 0 and 2 through 29 into a 30-entry array, so iconAttributeIndex29 reads
	 * the last id, 2130903915.
	 */
	public static final int iconAttributeIndex0 = 0;
	public static final int viewAttributeIndex21 = 21;
	public static final int iconAttributeIndex2 = 2;
	/**
	 * The layout indices 1 to 3 point into the four-entry layoutAttributeIds; index 3 is the last
	 * slot and reads 2130903903.
	 */
	public static final int layoutAttributeIndex1 = 1;
	public static final int paddingAttributeIndex0 = 0;
	public static final int viewAttributeIndex22 = 22;
	public static final int iconAttributeIndex3 = 3;
	public static final int layoutAttributeIndex2 = 2;
	public static final int paddingAttributeIndex1 = 1;
	public static final int iconAttributeIndex4 = 4;
	public static final int layoutAttributeIndex3 = 3;
	public static final int paddingAttributeIndex2 = 2;
	/**
	 * The color indices 1, 5, 7 and 8 point into the nine-entry colorAttributeIds, so index 8 is
	 * the last slot and reads 2130903808.
	 */
	public static final int colorAttributeIndex1 = 1;
	public static final int iconAttributeIndex5 = 5;
	public static final int paddingAttributeIndex3 = 3;
	public static final int colorAttributeIndex5 = 5;
	public static final int iconAttributeIndex6 = 6;
	/**
	 * The size, margin and padding arrays each hold four ids, and their indices 0 to 3 reach every
	 * slot; for example, sizeAttributeIndex3 reads 2130903900.
	 */
	public static final int sizeAttributeIndex0 = 0;
	public static final int colorAttributeIndex7 = 7;
	public static final int iconAttributeIndex7 = 7;
	public static final int sizeAttributeIndex1 = 1;
	public static final int marginAttributeIndex0 = 0;
	public static final int colorAttributeIndex8 = 8;
	public static final int iconAttributeIndex8 = 8;
	public static final int sizeAttributeIndex2 = 2;
	public static final int marginAttributeIndex1 = 1;
	public static final int iconAttributeIndex9 = 9;
	public static final int sizeAttributeIndex3 = 3;
	public static final int marginAttributeIndex2 = 2;
	/**
	 * The visibility indices 0 and 2 read 16843126 and 2130903690. The first of these also appears
	 * at elevation index 1.
	 */
	public static final int visibilityAttributeIndex0 = 0;
	public static final int iconAttributeIndex10 = 10;
	public static final int marginAttributeIndex3 = 3;
	public static final int visibilityAttributeIndex2 = 2;
	public static final int iconAttributeIndex11 = 11;
	/**
	 * The theme color indices 0 to 6 cover all seven entries; index 0 reads 16842804, the same id
	 * found at widgetAttributeIds[0].
	 */
	public static final int themeColorAttributeIndex0 = 0;
	public static final int iconAttributeIndex12 = 12;
	public static final int themeColorAttributeIndex1 = 1;
	/**
	 * The text indices 0 to 8 cover the nine-entry textAttributeIds; index 0 reads 16842927, which
	 * is also icon index 0.
	 */
	public static final int textAttributeIndex0 = 0;
	public static final int orientationAttributeIndex0 = 0;
	public static final int iconAttributeIndex13 = 13;
	public static final int themeColorAttributeIndex2 = 2;
	public static final int textAttributeIndex1 = 1;
	public static final int orientationAttributeIndex1 = 1;
	public static final int iconAttributeIndex14 = 14;
	public static final int themeColorAttributeIndex3 = 3;
	public static final int textAttributeIndex2 = 2;
	public static final int iconAttributeIndex15 = 15;
	public static final int themeColorAttributeIndex4 = 4;
	public static final int textAttributeIndex3 = 3;
	/**
	 * The background indices run 0 to 16 across a 17-entry array, so backgroundAttributeIndex16
	 * reads the last id, 2130903951.
	 */
	public static final int backgroundAttributeIndex0 = 0;
	public static final int iconAttributeIndex16 = 16;
	/**
	 * Theme index 0 reads 2130903100, the same id as tint index 0.
	 */
	public static final int themeAttributeIndex0 = 0;
	public static final int themeColorAttributeIndex5 = 5;
	public static final int textAttributeIndex4 = 4;
	public static final int backgroundAttributeIndex1 = 1;
	public static final int iconAttributeIndex17 = 17;
	public static final int themeAttributeIndex1 = 1;
	public static final int themeColorAttributeIndex6 = 6;
	public static final int textAttributeIndex5 = 5;
	public static final int backgroundAttributeIndex2 = 2;
	public static final int iconAttributeIndex18 = 18;
	public static final int themeAttributeIndex2 = 2;
	public static final int textAttributeIndex6 = 6;
	public static final int backgroundAttributeIndex3 = 3;
	public static final int iconAttributeIndex19 = 19;
	public static final int themeAttributeIndex3 = 3;
	/**
	 * The widget indices start at 1, and the highest one, 19, reads 2130903580 from the 22-entry
	 * widgetAttributeIds.
	 */
	public static final int widgetAttributeIndex1 = 1;
	public static final int textAttributeIndex7 = 7;
	public static final int backgroundAttributeIndex4 = 4;
	public static final int iconAttributeIndex20 = 20;
	/**
	 * The theme indices skip some positions; index 7 reads 2130903272, and the highest index, 28,
	 * reads the last entry, 2130903916.
	 */
	public static final int themeAttributeIndex7 = 7;
	public static final int widgetAttributeIndex2 = 2;
	public static final int textAttributeIndex8 = 8;
	public static final int backgroundAttributeIndex5 = 5;
	public static final int iconAttributeIndex21 = 21;
	public static final int themeAttributeIndex9 = 9;
	public static final int widgetAttributeIndex3 = 3;
	public static final int backgroundAttributeIndex6 = 6;
	public static final int iconAttributeIndex22 = 22;
	public static final int themeAttributeIndex10 = 10;
	public static final int widgetAttributeIndex4 = 4;
	public static final int dimensionAttributeIndex0 = 0;
	public static final int backgroundAttributeIndex7 = 7;
	public static final int iconAttributeIndex23 = 23;
	public static final int themeAttributeIndex12 = 12;
	public static final int widgetAttributeIndex5 = 5;
	public static final int dimensionAttributeIndex1 = 1;
	public static final int backgroundAttributeIndex8 = 8;
	public static final int iconAttributeIndex24 = 24;
	public static final int themeAttributeIndex13 = 13;
	public static final int widgetAttributeIndex6 = 6;
	public static final int backgroundAttributeIndex9 = 9;
	public static final int iconAttributeIndex25 = 25;
	public static final int themeAttributeIndex14 = 14;
	public static final int widgetAttributeIndex7 = 7;
	/**
	 * The gravity indices 0 to 5 cover all six entries of gravityAttributeIds; index 5 reads
	 * 16843232.
	 */
	public static final int gravityAttributeIndex0 = 0;
	public static final int backgroundAttributeIndex10 = 10;
	public static final int iconAttributeIndex26 = 26;
	public static final int themeAttributeIndex15 = 15;
	public static final int widgetAttributeIndex8 = 8;
	public static final int gravityAttributeIndex1 = 1;
	public static final int backgroundAttributeIndex11 = 11;
	public static final int iconAttributeIndex27 = 27;
	public static final int themeAttributeIndex17 = 17;
	public static final int widgetAttributeIndex9 = 9;
	public static final int gravityAttributeIndex2 = 2;
	public static final int backgroundAttributeIndex12 = 12;
	public static final int iconAttributeIndex28 = 28;
	public static final int themeAttributeIndex20 = 20;
	public static final int widgetAttributeIndex10 = 10;
	public static final int gravityAttributeIndex3 = 3;
	public static final int backgroundAttributeIndex13 = 13;
	public static final int iconAttributeIndex29 = 29;
	public static final int themeAttributeIndex22 = 22;
	public static final int widgetAttributeIndex11 = 11;
	public static final int gravityAttributeIndex4 = 4;
	public static final int backgroundAttributeIndex14 = 14;
	public static final int themeAttributeIndex25 = 25;
	public static final int widgetAttributeIndex12 = 12;
	public static final int gravityAttributeIndex5 = 5;
	public static final int backgroundAttributeIndex15 = 15;
	/**
	 * The stroke indices 0 and 4 point into a five-entry array, so index 4 is its last slot and
	 * reads 2130903884.
	 */
	public static final int strokeAttributeIndex0 = 0;
	public static final int themeAttributeIndex26 = 26;
	public static final int widgetAttributeIndex13 = 13;
	public static final int backgroundAttributeIndex16 = 16;
	public static final int strokeAttributeIndex4 = 4;
	public static final int themeAttributeIndex27 = 27;
	public static final int widgetAttributeIndex14 = 14;
	/**
	 * The view indices 0 to 8 are declared here, separately from 9 to 22 above; declaration order
	 * has no effect on these static constants.
	 */
	public static final int viewAttributeIndex0 = 0;
	public static final int themeAttributeIndex28 = 28;
	public static final int widgetAttributeIndex15 = 15;
	public static final int viewAttributeIndex1 = 1;
	/**
	 * The elevation indices 0 to 4 reach all five entries, and the enabled and clickable indices 0
	 * to 2 reach all three entries of their arrays.
	 */
	public static final int elevationAttributeIndex0 = 0;
	public static final int enabledAttributeIndex0 = 0;
	public static final int widgetAttributeIndex18 = 18;
	public static final int viewAttributeIndex2 = 2;
	public static final int elevationAttributeIndex1 = 1;
	public static final int enabledAttributeIndex1 = 1;
	public static final int singleAttributeIndex0 = 0;
	public static final int widgetAttributeIndex19 = 19;
	public static final int viewAttributeIndex3 = 3;
	public static final int elevationAttributeIndex2 = 2;
	public static final int enabledAttributeIndex2 = 2;
	public static final int viewAttributeIndex4 = 4;
	public static final int elevationAttributeIndex3 = 3;
	public static final int flagAttributeIndex0 = 0;
	public static final int appearanceAttributeIndex0 = 0;
	public static final int viewAttributeIndex5 = 5;
	public static final int elevationAttributeIndex4 = 4;
	public static final int clickableAttributeIndex0 = 0;
	public static final int appearanceAttributeIndex1 = 1;
	public static final int viewAttributeIndex6 = 6;
	public static final int clickableAttributeIndex1 = 1;
	public static final int tintAttributeIndex0 = 0;
	public static final int appearanceAttributeIndex86 = 86;
	public static final int viewAttributeIndex7 = 7;
	public static final int drawableAttributeIndex0 = 0;
	public static final int clickableAttributeIndex2 = 2;
	public static final int tintAttributeIndex2 = 2;
	public static final int appearanceAttributeIndex116 = 116;
	public static final int viewAttributeIndex8 = 8;
	public static final int drawableAttributeIndex1 = 1;

	/**
	 * There are 29 entries here, read at positions 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22 and 25
	 * to 28.
	 */
	public static final int[] themeAttributeIds = { 2130903100, 2130903107, 2130903108, 2130903268, 2130903269,
		2130903270, 2130903271, 2130903272, 2130903273, 2130903311, 2130903327, 2130903328, 2130903352,
		2130903440, 2130903447, 2130903453, 2130903454, 2130903457, 2130903470, 2130903488, 2130903598,
		2130903676, 2130903722, 2130903729, 2130903730, 2130903810, 2130903814, 2130903904, 2130903916 };
	/**
	 * A one-element array keeps the same indexed form as the larger groups, so its single id is
	 * read at position 0.
	 */
	public static final int[] singleAttributeId = { 16842931 };
	public static final int[] flagAttributeId = { 16843071 };
	public static final int[] tintAttributeIds = { 2130903100, 2130903107, 2130903218, 2130903440, 2130903814,
		2130903916 };
	public static final int[] inputAttributeIds = { 16842994, 2130903154, 2130903155, 2130903587, 2130903588,
		2130903672, 2130903774, 2130903776 };
	public static final int[] layoutAttributeIds = { 16843033, 2130903789, 2130903902, 2130903903 };
	public static final int[] sizeAttributeIds = { 16843074, 2130903898, 2130903899, 2130903900 };
	public static final int[] themeColorAttributeIds = { 16842804, 16843117, 16843118, 16843119, 16843120,
		16843666, 16843667 };
	/**
	 * The first entry, 16842804, is shared with themeColorAttributeIds; the rest of the ids are
	 * ordered after it.
	 */
	public static final int[] widgetAttributeIds = { 16842804, 2130903094, 2130903095, 2130903096, 2130903097,
		2130903098, 2130903336, 2130903337, 2130903338, 2130903339, 2130903341, 2130903342, 2130903343,
		2130903344, 2130903355, 2130903398, 2130903420, 2130903429, 2130903511, 2130903580, 2130903854,
		2130903882 };
	/**
	 * The largest group, with 127 entries; index 86 reads 2130903700 and index 116 reads
	 * 2130903949, the first value after a gap in the range that continues to 2130903967.
	 */
	public static final int[] appearanceAttributeIds = { 16842839, 16842926, 2130903040, 2130903041, 2130903042,
		2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050,
		2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059,
		2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067,
		2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903076, 2130903077, 2130903078,
		2130903079, 2130903080, 2130903093, 2130903130, 2130903147, 2130903148, 2130903149, 2130903150,
		2130903151, 2130903157, 2130903158, 2130903173, 2130903182, 2130903226, 2130903227, 2130903228,
		2130903229, 2130903230, 2130903231, 2130903232, 2130903239, 2130903240, 2130903247, 2130903283,
		2130903324, 2130903325, 2130903326, 2130903329, 2130903331, 2130903346, 2130903347, 2130903349,
		2130903350, 2130903351, 2130903453, 2130903468, 2130903583, 2130903584, 2130903585, 2130903586,
		2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595, 2130903596,
		2130903597, 2130903700, 2130903701, 2130903702, 2130903721, 2130903723, 2130903734, 2130903736,
		2130903737, 2130903738, 2130903755, 2130903756, 2130903757, 2130903758, 2130903786, 2130903787,
		2130903821, 2130903865, 2130903867, 2130903868, 2130903869, 2130903871, 2130903872, 2130903873,
		2130903874, 2130903877, 2130903878, 2130903918, 2130903919, 2130903920, 2130903921, 2130903949,
		2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903963, 2130903964, 2130903965,
		2130903966, 2130903967 };
	public static final int[] shapeAttributeIds = { 2130903081 };
	public static final int[] paddingAttributeIds = { 16843016, 2130903170, 2130903171, 2130903172 };
	public static final int[] marginAttributeIds = { 16843015, 2130903152, 2130903159, 2130903160 };
	public static final int[] textAttributeIds = { 16842927, 16842948, 16843046, 16843047, 16843048,
		2130903328, 2130903330, 2130903637, 2130903770 };
	public static final int[] dimensionAttributeIds = { 16843436, 16843437 };
	public static final int[] gravityAttributeIds = { 16842766, 16842960, 16843156, 16843230, 16843231,
		16843232 };
	/**
	 * Thirteen smaller ids come before ten larger ones; index 13 reads 2130903053, the first of
	 * the larger run.
	 */
	public static final int[] viewAttributeIds = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
		16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073,
		2130903075, 2130903083, 2130903267, 2130903463, 2130903464, 2130903683, 2130903768, 2130903923 };
	public static final int[] colorAttributeIds = { 16842926, 16843052, 16843053, 16843054, 16843055,
		16843056, 16843057, 2130903727, 2130903808 };
	public static final int[] visibilityAttributeIds = { 16843126, 16843465, 2130903690 };
	public static final int[] orientationAttributeIds = { 2130903692, 2130903698 };
	public static final int[] backgroundAttributeIds = { 16842970, 16843039, 16843296, 16843364, 2130903211,
		2130903260, 2130903319, 2130903436, 2130903465, 2130903512, 2130903731, 2130903732, 2130903753,
		2130903754, 2130903809, 2130903818, 2130903951 };
	public static final int[] elevationAttributeIds = { 16842930, 16843126, 16843131, 16843362, 2130903722 };
	/**
	 * Twelve smaller ids are followed by four larger ones at positions 12 to 15. The same four
	 * appear in widgetAttributeIds at other positions.
	 */
	public static final int[] drawableAttributeIds = { 16842901, 16842902, 16842903, 16842904, 16842906,
		16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903420, 2130903429,
		2130903854, 2130903882 };
	/**
	 * Entry 1 (16843072) has no named index here, while positions 0 and 2 through 29 do.
	 */
	public static final int[] iconAttributeIds = { 16842927, 16843072, 2130903153, 2130903219, 2130903220,
		2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903598, 2130903599,
		2130903630, 2130903638, 2130903673, 2130903674, 2130903722, 2130903810, 2130903812, 2130903813,
		2130903904, 2130903908, 2130903909, 2130903910, 2130903911, 2130903912, 2130903913, 2130903914,
		2130903915 };
	/**
	 * 16842970 appears both here at position 1 and in backgroundAttributeIds at position 0.
	 */
	public static final int[] strokeAttributeIds = { 16842752, 16842970, 2130903694, 2130903697, 2130903884 };
	public static final int[] enabledAttributeIds = { 16842964, 2130903109, 2130903110 };
	/**
	 * All three ids are also present elsewhere: 16842960 as view index 2, and 16842994 as input
	 * index 0, with 16842995 just after it.
	 */
	public static final int[] clickableAttributeIds = { 16842960, 16842994, 16842995 };
}
