/*
 * Active Objects entity for the ADD_ON_SETTING table, holding add-on wide settings as rows of an
 * indexed, non-null key K and a non-null value V.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table     ("ADD_ON_SETTING")
public interface AddOnSettingAO extends Entity {

  // Column names, used as query and create-map keys by the upgrade tasks.
  public static final String KEY_KEY   = "K";
  public static final String VALUE_KEY = "V";

  @Indexed @NotNull          String getK(      );
                             void   setK(String key);

  @NotNull                   String getV(           );
                             void   setV(String value);

}
