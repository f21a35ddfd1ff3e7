/*
 * Active Objects entity for the ACCESS_CONTROL table. Each row ties one principal, given by type
 * and id, to an aspect such as trace visibility on one object, given by type and id. The composite
 * index covers object type, object id and aspect. The principal type and id columns are preloaded
 * with each row.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Indexes(@Index(name = "compositeKey", methodNames = { "getObjectType", "getObjectId", "getAspect" }))
@Preload({"PTYPE","PID"})
@Table("ACCESS_CONTROL")
public interface AccessControlAO extends Entity {
  String TABLE_NAME = "ACCESS_CONTROL";
  String OBJECT_TYPE_COLUMN_NAME = "OBJ";
  String OBJECT_ID_COLUMN_NAME = "OI";
  String ASPECT_COLUMN_NAME = "ASPECT";
  String PRINCIPAL_TYPE_COLUMN_NAME = "PTYPE";
  String PRINCIPAL_ID_COLUMN_NAME = "PID";

  @NotNull
  @Accessor(OBJECT_TYPE_COLUMN_NAME)
  String getObjectType();

  @Mutator(OBJECT_TYPE_COLUMN_NAME)
  void setObjectType(String objectType);

  // A row created without an object id gets "UNKNOWN" in the database instead of failing the
  // not-null rule.
  @NotNull
  @Default("UNKNOWN")
  @Accessor(OBJECT_ID_COLUMN_NAME)
  String getObjectId();

  @Mutator(OBJECT_ID_COLUMN_NAME)
  void setObjectId(String objectId);

  @NotNull
  @Accessor(ASPECT_COLUMN_NAME)
  String getAspect();

  @Mutator(ASPECT_COLUMN_NAME)
  void setAspect(String aspect);

  @NotNull
  @Accessor(PRINCIPAL_TYPE_COLUMN_NAME)
  String getPrincipalType();

  @Mutator(PRINCIPAL_TYPE_COLUMN_NAME)
  void setPrincipalType(String principalType);

  @NotNull
  @Accessor(PRINCIPAL_ID_COLUMN_NAME)
  String getPrincipalId();

  @Mutator(PRINCIPAL_ID_COLUMN_NAME)
  void setPrincipalId(String principalId);
}
