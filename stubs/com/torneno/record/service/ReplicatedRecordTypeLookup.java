/* Stand-in for the host type ReplicatedRecordTypeLookup: reads one record type for the current user; the record type store serves it. */
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public interface ReplicatedRecordTypeLookup {
  SupportsReadOnlyReplicatedRecordType getByUuid_readOnly(String uuid)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  SupportsReadOnlyReplicatedRecordType getById_readOnly(Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException;
}
