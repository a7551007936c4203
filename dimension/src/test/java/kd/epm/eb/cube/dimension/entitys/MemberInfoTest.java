/*
 * Checks MemberInfo against seeded tables: a regular tree member loads with its fields and flags,
 * a shared copy loads with the long number of its place under E1, and an id found in neither table
 * throws KDBizException.
 */
package kd.epm.eb.cube.dimension.entitys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class MemberInfoTest {

    @Test
    void loadsAMemberOrItsSharedCopyAndFailsForAnUnknownId() {
        // The seed must run before any MemberInfo is built, because the constructor reads the
        // member at once.
        TestSupport.seed(10, "seed/dimension.sql");
        MemberInfo member = new MemberInfo(5002, "epm_entitymembertree");
        // The expected long number "Entity!E1" goes with level 2 and parent 5001, so E1 sits one
        // step below the root member.
        assertEquals(List.of("E1", "North", "Entity!E1", "2", "5001"), List.of(member.getNumber(), member.getName(),
                member.getLongnumber(), String.valueOf(member.getLevel()), String.valueOf(member.getParentId())));
        assertFalse(member.isIsleaf());
        assertFalse(member.isShareMember());
        // 5101 is only in the shared-member table, as a copy of E21 under E1
        MemberInfo shared = new MemberInfo(5101, "epm_entitymembertree");
        assertEquals("Entity!E1!E21", shared.getLongnumber());
        assertTrue(shared.isShareMember());
        // No seeded table holds id 999, so the constructor itself throws, with the message
        // asserted below.
        KDBizException e = assertThrows(KDBizException.class, () -> new MemberInfo(999, "epm_entitymembertree"));
        assertEquals("该成员已经不存在，请刷新后重试。", e.getMessage());
    }
}
