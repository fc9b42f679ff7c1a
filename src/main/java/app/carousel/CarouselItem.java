package app.carousel;

/** One entry that CarouselDebugDecoration draws a line for. */
public final class CarouselItem {
}
