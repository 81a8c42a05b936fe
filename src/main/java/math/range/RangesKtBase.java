package math.range;

/**
 * Base of RangesKt. kotlin-stdlib's own ranges base is package-private, so this one holds nothing.
 */
public class RangesKtBase {
}
