package listitem;

/**
 * A row of the album list: a day header or a day's photo cell.
 */
public interface ListItem {
}
