/*
 * Active Objects entity for the PROJECT_CONF table, holding per-project settings as rows of
 * project id P, key K and value V; it is written by the 1.4 upgrade and read by the 2021.1
 * upgrade.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload({ProjectConfigurationAO.KEY_KEY, ProjectConfigurationAO.VALUE_KEY})
@Table      ("PROJECT_CONF")
public interface ProjectConfigurationAO extends Entity {

  public static final String KEY_KEY        = "K";
  public static final String PROJECT_ID_KEY = "P";
  public static final String VALUE_KEY     = "V";

  @Indexed @NotNull          String getK();
                             void   setK(final String key);

  @Indexed @NotNull          long   getP();
                             void   setP(final long projectId);

  // Unlimited length allows large JSON layouts; V has no @NotNull, so it may be null.
  @StringLength(StringLength.UNLIMITED) 
             String getV();
             void   setV(final String value);

}
