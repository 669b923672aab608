package expandable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of a multi-type list: -1 AP help, 0 camera, 10-12 IoT device, 20 ad. */
public interface ListItem extends MultiItemEntity {
    int getItemType();
}
