/*
 * Receives the INI file download into the target File passed to the superclass. Its outcomes
 * become reporter updates and listener calls on the owning downloader.
 */
package com.elleren.project;

import com.b.a.a.i;

import java.io.File;

final class IniFileDownloadHandler extends i {
	
	final DefinitionDownloader owner;
	
	IniFileDownloadHandler(final DefinitionDownloader owner, File targetFile){
		super(targetFile);
		this.owner = owner;
	}

	@Override
	public final void f() {
		if (owner.reporter != null) {
            owner.reporter.updateTaskName("Error accessing server for definition file");
		}
		owner.listener.onDefinitionError();
	}

	@Override
	public final void g() {
		if (owner.reporter != null) {
			owner.reporter.updateTaskName("Successfully obtained definition from server");
			owner.reporter.done();
		}
		owner.listener.onDefinitionReady();
	}
	
	@Override
        public final void a(final int loaded, final int total) {
            if (owner.reporter != null) {
                // Float division then truncation: 300 of 1200 gives 0.25 and 25 percent, and 999
                // of 1000 gives 99.
                float progress = (float) loaded / (float) total;
                owner.reporter.setPercent((int) (progress * 100));
            }       
        }
}
