/*
 * Checks how UpdateService.checkVersionSync parses the update JSON: the fields of soft are read
 * into a RemoteStableVersion.Partner. It gives null when the current version is not older, when
 * soft is missing, or when the text is not JSON.
 */
package com.fenlezo.android.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void onlyANewerVersionIsOffered() {
		String json = "{\"tips\":[],\"soft\":{\"version_code\":5,\"description\":\"a\\\\nb\","
				+ "\"download_url\":\"http://203.0.113.10/deals.apk\",\"must_update\":true,"
				+ "\"min_version_code\":3,\"bind_download\":true}}";
		UpdateService service = ServiceManager.getUpdateService();
		RemoteStableVersion.Partner partner = service.checkVersionSync(json);
		// The JSON escape yields a literal backslash and n, which the description keeps without
		// conversion.
		assertEquals("a\\nb", partner.description);
		assertTrue(partner.mustUpdate && partner.isBindDownload);
		assertEquals(3, partner.remoteMinVersionCode);
		// A current version equal to version_code 5 gives null, so only a newer version is
		// offered.
		assertNull(service.checkVersionSync(5, json));
		assertNull(service.checkVersionSync("{\"tips\":[]}"));
		assertNull(service.checkVersionSync("not json"));
	}
}
