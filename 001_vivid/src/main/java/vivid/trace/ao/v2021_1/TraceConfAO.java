/*
 * Active Objects entity for the TRACE_CONF table, holding named trace configurations per user: C
 * is unlimited text, N the name, and U an indexed user.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * Only N is listed for eager loading, so C is fetched from the database when it is first read.
 */
@Preload({TraceConfAO.NAME_KEY})
@Table   ("TRACE_CONF")
public interface TraceConfAO extends Entity {

  public static final String CONFIGURATION_KEY = "C";
  public static final String NAME_KEY          = "N";
  public static final String USER_KEY          = "U";

  @NotNull          @StringLength(StringLength.UNLIMITED)
                             String getC();
                             void   setC(String configuration);

  @NotNull                   String getN();
                             void   setN(String name);

  @Indexed @NotNull          String getU();
                             void   setU(String user);

}
