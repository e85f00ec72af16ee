/*
 * Checks the four sys functions about related record sync filters: whether a source filter uses
 * them, whether a record type may be their target, whether another type's filter already targets
 * it, and what each filter in an expression points to. Record types are added through inherited
 * helpers with a source filter and relationships. The relationship info function also takes the
 * record type as the designer holds it, built with ReplicaMonitorExample.designedOrders.
 */
package com.torneno.recordreplicamonitor;

import static com.torneno.recordreplicamonitor.example.ReplicaMonitorExample.designedOrders;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import org.junit.jupiter.api.Test;

class RelatedRecordSyncFilterTest extends ReplicaMonitorTestSupport {
  /**
   * Filter through relationship rel-1 whose inner filter is region = 'EU'.
   */
  private static final String BY_CUSTOMER = "relatedRecordSyncFilter(relationship: \"rel-1\", filter: \"region = 'EU'\")";

  /**
   * Builds a filter through the given relationship with the inner filter open; an empty uuid gives
   * relationship: "".
   */
  private static String filter(String relationshipUuid) {
    return "relatedRecordSyncFilter(relationship: \"" + relationshipUuid + "\", filter: \"open\")";
  }

  private String relationshipInfo(String filterExpr, Value designerRecordType) throws Exception {
    // A null filter is passed as a null STRING value, and the result is compared in its printed
    // form.
    return eval("getRelatedRecordSyncFilterRelationshipInfo",
        filterExpr == null ? Type.STRING.nullValue() : text(filterExpr), designerRecordType).toString();
  }

  @Test
  void aSourceFilterUsesRelatedRecordSyncFiltersWhenEachNamesARelationship() throws Exception {
    // TRUE only when each call names a relationship. The second expression has one empty
    // relationship and gives FALSE, as do a plain filter and null.
    assertEquals(Value.TRUE, eval("doesSourceCfgUseRelatedRecordSyncFilters", text(BY_CUSTOMER + " and " + filter("rel-2"))));
    assertEquals(Value.FALSE, eval("doesSourceCfgUseRelatedRecordSyncFilters", text(BY_CUSTOMER + " and " + filter(""))));
    assertEquals(Value.FALSE, eval("doesSourceCfgUseRelatedRecordSyncFilters", text("isActive = true")));
    assertEquals(Value.FALSE, eval("doesSourceCfgUseRelatedRecordSyncFilters", Type.STRING.nullValue()));
  }

  @Test
  void aRecordTypeIsAValidTargetOnlyWhenItsOwnFilterUsesNoneAndTheUserMayViewIt() throws Exception {
    addRecordType(1, "rt-customers", "Customer", "isActive = true");
    addRecordType(2, "rt-orders", "Order", BY_CUSTOMER);
    addRecordType(3, "rt-cases", "Case", null).viewableBy("auditor-uuid");

    // Customers uses no such filter and may be viewed. Orders uses one, only auditor-uuid may view
    // cases, and an unknown or null uuid matches no type, so those are all FALSE.
    assertEquals(Value.TRUE, eval("isRecordValidAsTargetForRelatedRecordSyncFilters", text("rt-customers")));
    assertEquals(Value.FALSE, eval("isRecordValidAsTargetForRelatedRecordSyncFilters", text("rt-orders")));
    assertEquals(Value.FALSE, eval("isRecordValidAsTargetForRelatedRecordSyncFilters", text("rt-cases")));
    assertEquals(Value.FALSE, eval("isRecordValidAsTargetForRelatedRecordSyncFilters", text("rt-unknown")));
    assertEquals(Value.FALSE, eval("isRecordValidAsTargetForRelatedRecordSyncFilters", Type.STRING.nullValue()));
  }

  @Test
  void aRecordTypeIsUsedWhenAHolderOfARelationshipToItFiltersByThatRelationship() throws Exception {
    addRecordType(1, "rt-customers", "Customer", null);
    addRecordType(2, "rt-cases", "Case", null);
    addRecordType(3, "rt-orders", "Order", BY_CUSTOMER).viewableBy("auditor-uuid")
        .withRelationship("rel-1", "Customer", "rt-customers")
        .withRelationship("rel-2", "Case", "rt-cases");

    // Customers is the target of rel-1, which the orders filter names. Cases is the target of
    // rel-2, which the filter does not name, and orders only holds relationships. Orders counts
    // even though only auditor-uuid may view it.
    assertEquals(Value.TRUE, eval("isUsedInRelatedRecordSyncFilter", text("rt-customers")));
    assertEquals(Value.FALSE, eval("isUsedInRelatedRecordSyncFilter", text("rt-cases")));
    assertEquals(Value.FALSE, eval("isUsedInRelatedRecordSyncFilter", text("rt-orders")));
  }

  @Test
  void invalidSourceFiltersCountOnlyForTheRelatedRecordReason() throws Exception {
    // The first uses relation: instead of relationship: and still counts as using a related record
    // sync filter; the unclosed call does not.
    String withoutRelationship = "relatedRecordSyncFilter(relation: \"rel-1\", filter: \"open\")";
    String unclosed = "relatedRecordSyncFilter(relationship: \"rel-1\", filter: \"open\"";
    assertEquals(Value.TRUE, eval("doesSourceCfgUseRelatedRecordSyncFilters", text(withoutRelationship)));
    assertEquals(Value.FALSE, eval("doesSourceCfgUseRelatedRecordSyncFilters", text(unclosed)));

    addRecordType(1, "rt-customers", "Customer", null);
    addRecordType(2, "rt-cases", "Case", null);
    addRecordType(3, "rt-orders", "Order", withoutRelationship).withRelationship("rel-1", "Customer", "rt-customers");
    addRecordType(4, "rt-tickets", "Ticket", withoutRelationship).withRelationship("rel-2", "Case", "rt-cases");
    // Customers counts through orders, whose filter names rel-1. Tickets also names rel-1 but
    // holds rel-2 to cases, so cases does not count yet.
    assertEquals(Value.TRUE, eval("isUsedInRelatedRecordSyncFilter", text("rt-customers")));
    assertEquals(Value.FALSE, eval("isUsedInRelatedRecordSyncFilter", text("rt-cases")));
    // The unclosed filter on rel-4 adds nothing; the visits filter on rel-5 is what makes cases
    // count.
    addRecordType(5, "rt-calls", "Call", unclosed).withRelationship("rel-4", "Case", "rt-cases");
    addRecordType(8, "rt-visits", "Visit", filter("rel-5")).withRelationship("rel-5", "Case", "rt-cases");
    assertEquals(Value.TRUE, eval("isUsedInRelatedRecordSyncFilter", text("rt-cases")));
    addRecordType(6, "rt-invoices", "Invoice", null);
    // The unclosed filter leaves invoices uncounted even with rel-3 in its text.
    addRecordType(7, "rt-lines", "Line", unclosed + " rel-3").withRelationship("rel-3", "Invoice", "rt-invoices");
    assertEquals(Value.FALSE, eval("isUsedInRelatedRecordSyncFilter", text("rt-invoices")));
  }

  @Test
  void relationshipInfoDescribesEachRelatedRecordSyncFilter() throws Exception {
    addRecordType(1, "rt-customers", "Customer", null);
    addRecordType(2, "rt-orders", "Order", BY_CUSTOMER).withRelationship("rel-1", "Customer", "rt-customers");

    // A valid filter gives the target's names and uuid, its primary field, the relationship uuid
    // plus a slash as replacementString, and the inner filter as logicalExpression.
    assertEquals("[{name=Customer, relatedRecordUuid=rt-customers, pluralName=Customers, primaryFieldUuid=rt-customers-id, "
        + "replacementString=rel-1/, logicalExpression=region = 'EU', notFound=0}]", relationshipInfo(BY_CUSTOMER, designedOrders()));
    // A null filter and a plain filter each give one entry with success=0.
    assertEquals("[{success=0}]", relationshipInfo(null, designedOrders()));
    assertEquals("[{success=0}]", relationshipInfo("isActive = true", designedOrders()));
    // An extra closing bracket makes the filter invalid, and the entry then names the designer's
    // own record type.
    assertEquals("[{syncFilterInvalid=1, name=Order, relatedRecordUuid=rt-orders, pluralName=Orders}]",
        relationshipInfo(BY_CUSTOMER + ")", designedOrders()));
  }

  @Test
  void relationshipInfoReadsUnsavedRelationshipsAndReportsMissingOrHiddenTargets() throws Exception {
    addRecordType(1, "rt-customers", "Customer", null);
    addRecordType(2, "rt-cases", "Case", null).viewableBy("auditor-uuid");
    addRecordType(3, "rt-orders", "Order", null)
        .withRelationship("rel-case", "Support case", "rt-cases")
        .withRelationship("rel-gone", "Archived", "rt-deleted");

    // One entry per filter, in expression order. rel-new resolves through the designer's unsaved
    // relationship. rel-case is saved but its target is hidden, so its name stays and
    // insufficientPrivileges is 1. rel-gone targets a type never added, so wasDeleted is 1.
    // rel-new-case is unsaved with a hidden target and gets the placeholder relationship name.
    assertEquals("[{name=Customer, relatedRecordUuid=rt-customers, pluralName=Customers, primaryFieldUuid=rt-customers-id, "
        + "replacementString=rel-new/, logicalExpression=open, notFound=0}, "
        + "{wasDeleted=0, insufficientPrivileges=1, name=Unavailable record type, relationshipName=Support case, "
        + "pluralName=Unavailable record types, relationshipUuid=rel-case}, "
        + "{wasDeleted=1, insufficientPrivileges=0, name=Unavailable record type, relationshipName=Unavailable relationship, "
        + "pluralName=Unavailable record types, relationshipUuid=rel-gone}, "
        + "{wasDeleted=0, insufficientPrivileges=1, name=Unavailable record type, relationshipName=Unavailable relationship, "
        + "pluralName=Unavailable record types, relationshipUuid=rel-new-case}]",
        relationshipInfo(filter("rel-new") + " or " + filter("rel-case") + " or " + filter("rel-gone") + " or "
            + filter("rel-new-case"), designedOrders(new String[] {"rel-new", "Customer", "rt-customers"},
            new String[] {"rel-new-case", "Fresh case", "rt-cases"})));
  }
}
