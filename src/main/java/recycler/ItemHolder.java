package recycler;

/** An item whose layout info the view-info store keeps. */
public class ItemHolder {
}
