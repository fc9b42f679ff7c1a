package route;

/** What shouldOverrideUrlLoading does with a URL. */
public abstract class RouteAction {
}
