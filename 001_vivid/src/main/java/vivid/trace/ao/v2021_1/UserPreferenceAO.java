/*
 * Active Objects entity for the USER_PREF table, holding per-user key/value preferences; the user
 * column U is indexed, while K is not.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload({UserPreferenceAO.KEY_KEY, UserPreferenceAO.VALUE_KEY})
@Table      ("USER_PREF")
public interface UserPreferenceAO extends Entity {

  public static final String KEY_KEY         = "K";
  public static final String USER_KEY        = "U";
  public static final String VALUE_KEY       = "V";

  @NotNull                   String getK();
                             void   setK(final String key);

  @Indexed @NotNull          String getU();
                             void   setU(final String userKey);

  @NotNull                   String getV();
                             void   setV(final String value);

}
