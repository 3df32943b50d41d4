package TormeTra;

/**
 * The AnimShape enum represents a set of predefined shapes used in animations.
 */
public enum AnimShape {
    /**
     * Constants come in filled and _EMPTY pairs, with NONE alone at the end.
     */
    RECTANGLE,
    RECTANGLE_EMPTY,
    CIRCLE,
    CIRCLE_EMPTY,
    TRIANGLE,
    TRIANGLE_EMPTY,
    SQUARE,
    SQUARE_EMPTY,
    HEXAGON,
    HEXAGON_EMPTY,
    STAR,
    STAR_EMPTY,
    PENTAGON,
    PENTAGON_EMPTY,
    CROSS,
    CROSS_EMPTY,
    NONE
}
