/*
 * Lets the user browse the app's private files folder and either pick a name under which to save
 * the current project or pick a project file to open, with move, copy, paste, rename, delete and
 * new-folder actions along the way. onCreate reads the requested action from the launching intent,
 * or restores the folder, action and pending move or copy from saved state. refresh then fills
 * files and allData through TFileManager and binds a fresh adapter. Tapping a folder descends into
 * it; in save mode tapping a file copies its name into the entry field, otherwise ProjectConverter
 * upgrades the file in the background. Either way the chosen path goes back to the caller through
 * setResult before finish, and the search box narrows the shown list by name.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.jalratec.droidtesla.util.TFileUtils;
import org.jalratec.droidtesla.util.Util;

public class ActivityFileManager extends Activity {

	/**
	 * Context menu item ids for actions on a file.
	 */
    public static final int COMMAND_RENAME = 0;
    public static final int COMMAND_MOVE = 1;
    public static final int COMMAND_DELETE = 2;
    public static final int COMMAND_COPY = 3;
    public static final int COMMAND_PASTE = 4;
    /**
     * Pending move or copy: the source path and which of the two it is. It is set from the context
     * menu, carried across recreation by onSaveInstanceState, and cleared by paste only after that
     * succeeds.
     */
    public TFileActionOnFile actionOnFile = null;
    
    /**
     * Rows currently shown by the adapter. load replaces it with the full listing and the name
     * filter replaces it with its results, so list positions always index this list.
     */
    ArrayList<TFile> files;
    /**
     * What the caller asked for, read from the FILE_ACTION extra. SAVE and SAVE_AS show the name
     * entry and make the accept button return a save path; any other value makes a tapped file
     * open.
     */
    public TFileAction externalAction = TFileAction.NOTING;
    public TFile externalFile = null;
    public static final String FILE_ACTION = "FILE_ACTION";
    /**
     * File whose row was long-pressed, kept so the chosen context item knows its target; cleared
     * when the context menu closes.
     */
    public TFile currentSelectedFile = null;
    
    /**
     * Folder currently shown. rootPath is the app files folder: titles are shown relative to it,
     * and back closes the screen once path equals it.
     */
    public String path = null;
    public String rootPath = null;
    
    
    /**
     * Full, unfiltered listing of the current folder, which the name filter searches.
     */
    ArrayList<TFile> allData = new ArrayList<TFile>();
    private Filter filter;
    MyAdapter mAdapter;
    
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Set before setContentView so the file list opens fullscreen.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	
        setContentView(R.layout.file_manager);
        
        Bundle data = getIntent().getExtras();

        File filesDir = getFilesDir();
        rootPath = filesDir.getAbsolutePath();
        path = null;
        // A saved path means the activity is being recreated; restoring then goes through
        // doRestoreInsState instead of reading the intent.
        if(savedInstanceState != null) {
        	path = savedInstanceState.getString("path");
        }
        if(path == null) {
	        path = filesDir.getAbsolutePath();
	        externalAction = TFileAction.getEnum(data.getInt(FILE_ACTION));
	        // For saves, start in the folder of the current project when it is a real existing
	        // file not made from an example; otherwise stay at the files root.
	        if(externalAction == TFileAction.SAVE || externalAction == TFileAction.SAVE_AS) {
	        	TFile projectFile = TApp.getTApp().getProjectFile();
	        	
	        	// If this project is saved project and not from example.
	        	if(projectFile != null && !projectFile.isMadeFromExample() && projectFile.getAbsolutePath() != null && projectFile.getAbsolutePath().trim().length() > 0) {
	        		File file = new File(projectFile.getAbsolutePath());
	        		if(file.exists() && !file.isDirectory()) {
	        			if(file.getParent() != null)
	        				path = file.getParent();
	        		}
	        	}
	        	
	        	// Prefill the name with the project's name, or the default design name when there
	        	// is none, with the cursor at its end so typing extends it.
	        	String name = null;
	        	if(projectFile != null)
	        		name = projectFile.getName();
	        	
	        	if(name == null)
	        		name = TApp.getTApp().getString(R.string.design_1);
	        		
        		EditText et = (EditText)findViewById(R.id.entry_name_file);
        		et.setText(name);
        		et.requestFocus();
        		et.setSelection(name.length());
	        }
			// Runs only once path is final, so the first listing is of the folder chosen above.
			refresh();
        } else {
        	doRestoreInsState(savedInstanceState);
        }
        
		// Shows the name entry only in save modes; done after restoring so a recreated activity
		// still uses its saved action.
		setFileCommands();
		
		final ListView lv = (ListView)findViewById(R.id.file_manager_list_view);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(position == -1) {
					return;
				}
				// Positions refer to the possibly filtered files list, so the tapped row maps to
				// the file the user sees.
				TFile file = files.get(position);
				if(file.isDirectory()) {
					path = file.getAbsolutePath();
					refresh();
				} else {
					// Tapping an existing file while saving only copies its name into the entry;
					// accept then reaches the overwrite confirmation in save.
					if(externalAction == TFileAction.SAVE || externalAction == TFileAction.SAVE_AS) {
						String name = file.getName();
						if(name != null) {
							EditText et = (EditText)findViewById(R.id.entry_name_file);
							et.setText(name);
							et.requestFocus();
							et.setSelection(name.length());
						}
					} else {
						// Opening goes through the background converter, which returns the path to
						// the caller only if any needed format upgrade succeeds.
						new ProjectConverter().execute(file);
					}
				}
			}
		});
		// Enables the long-press menu that onCreateContextMenu builds for list rows.
		registerForContextMenu(lv);
		
		ImageButton button = (ImageButton)findViewById(R.id.checked_file);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				aceptFileAction();
			}
		});
		button = (ImageButton)findViewById(R.id.cancel_file);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFileAction();
			}
		});
    }
    
    /**
     * Ignores a blank name without any message and rejects names starting with a dot. In save
     * modes it then joins the name to the current folder, e.g. folder ".../files/Circuits" and
     * name "amp" give ".../files/Circuits/amp", and hands that to save; other actions do nothing
     * here.
     */
    private void doAceptFileAction() {
    	
    	EditText et = (EditText)findViewById(R.id.entry_name_file);
    	String name = et.getText().toString();
    	
		if(name != null && name.trim().length() != 0) {

        	// Names that begin with '.' are not supported.
        	if(name.startsWith(".")) {
        		Util.instance().showNotifications(R.string.name_cannot_begin_dot, Toast.LENGTH_SHORT);
        		return;
        	}

    		switch(externalAction) {
    		case SAVE:
    		case SAVE_AS:
    			save(new File(path, name));
    			break;
    		}
		}
    }
    
    /**
     * Save file in selected directory.
     * @param file - the file to be saved.
     */
    private void save(final File file) {

        // A folder with the typed name blocks the save outright; it is never overwritten.
        if(file.isDirectory()) {
            Util.instance().showNotifications(R.string.there_is_already_folder,Toast.LENGTH_LONG);
        	return;
        }
        
        // An existing file needs confirmation; doSave runs only on yes, and no leaves the activity
        // open so the user can pick another name.
        if(file.exists()) {
        	String message = TApp.getTApp().getString(R.string.file_exist);
        	message = String.format(message, file.getName());
        	
    	    new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(message)
			.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						doSave(file);
					} catch(Throwable t) {
						Util.instance().exception(t);
					}
				}
			}).setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
        } else {
        	doSave(file);
        }
    }
    
    /**
     * Keeps subcircuit designs inside files/Subcircuits and circuit designs outside it, judged by
     * TApp.isCircuit, then hands the path to the caller. Nothing is written to disk here; the
     * caller receives only the path.
     */
    private void doSave(File file) {
    	
    	Log.d("", "file=" + file.getAbsolutePath());
    	
    	String filesPath = getFilesDir().getAbsolutePath();
    	
        // Builds the Subcircuits folder path without doubling the separator, e.g. "/x/files" and
        // "/x/files/" both give "/x/files/Subcircuits". The checks below are plain prefix tests on
        // the absolute path.
        String subcircuitsPath;        
		if(!filesPath.endsWith(File.separator))
			subcircuitsPath = filesPath + File.separator + "Subcircuits";
        else
        	subcircuitsPath = filesPath + "Subcircuits";
    	
    	if(!TApp.getTApp().isCircuit()) {    // only subcircuits
    		if(!file.getAbsolutePath().startsWith(subcircuitsPath)) {   
    			  
    			Util.instance().showNotifications((R.string.subcircuit_folder),
    					Toast.LENGTH_LONG);
    			return;
    		}
    	} else {      // only circuits
    		if(file.getAbsolutePath().startsWith(subcircuitsPath)) {
    			Util.instance().showNotifications(R.string.circuit_folder, Toast.LENGTH_LONG);
    			return;
    		}
    	}
        // RESULT_OK plus the path under the save key is the only success signal; every rejection
        // above returns without setting a result.
        Intent retData = new Intent();
        retData.putExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT", file.getAbsolutePath());
        setResult(Activity.RESULT_OK, retData);
        finish();
    }

    /**
     * Reports any throwable from the accept path through Util.exception instead of letting it
     * escape the click handler.
     */
    private void aceptFileAction() {
    	try {
    		doAceptFileAction();
    	} catch(Throwable t) {
    		Util.instance().exception(t);
    	}
    }
    private void refresh() {
    	load(new File(path));
    }
    /**
     * Titles the screen relative to rootPath, e.g. root "/x/files" and folder "/x/files/Circuits"
     * give "/Circuits", and "/" at the root. files and allData are refilled together and a new
     * adapter is bound, so the new listing is shown unfiltered even if search text remains.
     */
    private void load(File dir) {

    	String dirPath = dir.getAbsolutePath();
    	if(dirPath.equals(rootPath)) {
        	setTitle("/");
    	} else {
        	setTitle(dirPath.replace(rootPath, ""));
    	}
    	
    	ListView lv = (ListView)findViewById(R.id.file_manager_list_view);
    	files = TFileManager.get(dir);
    	allData.clear();
    	allData.addAll(files);
    	mAdapter = new MyAdapter();
    	lv.setAdapter(mAdapter);
    }

    /**
     * Closes without setting a result, so the caller sees the activity's default cancelled result.
     */
    private void cancelFileAction() {
    	finish();
    }
    
    private void setFileCommands() {
    	View fileViewContainer = findViewById(R.id.file_manager_file_container);
    	if(externalAction == TFileAction.SAVE || externalAction == TFileAction.SAVE_AS)
    		fileViewContainer.setVisibility(View.VISIBLE);
    	else
    		fileViewContainer.setVisibility(View.GONE);
    }
    
    /**
     * Stores -1 and null when nothing is pending; doRestoreInsState treats exactly that pair as no
     * pending move or copy.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("path", path);
		outState.putInt("externalAction", externalAction.getVal());

		if(actionOnFile != null) {
			outState.putString("fileAbsolutePath",actionOnFile.fileAbsolutePath);
			outState.putInt("action", actionOnFile.action.getVal());
		} else {
			outState.putString("fileAbsolutePath", null);
			outState.putInt("action", -1);
		}
		
		super.onSaveInstanceState(outState);
	}
    
    /**
     * Counterpart of onSaveInstanceState: restores folder, caller action and pending move or copy,
     * then lists the folder.
     */
    private void doRestoreInsState(Bundle savedInstanceState) {
    	path = savedInstanceState.getString("path");
    	externalAction = TFileAction.getEnum(savedInstanceState.getInt("externalAction"));
    	String filePath = savedInstanceState.getString("fileAbsolutePath");
    	
    	int action = savedInstanceState.getInt("action");
    	
    	if(filePath != null && action != -1) 
    		this.actionOnFile = new TFileActionOnFile(filePath, TFileAction.getEnum(action));
    	
    	refresh();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.file_manager_menu, menu);

        // Search menu item
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // Each change of the search text re-filters the current listing at once; submitting is
        // consumed and does nothing more.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem pasteItem = menu.findItem(R.id.paste_folder);
		// Paste is offered only while a copy or move is pending.
		if(actionOnFile == null ||(actionOnFile.action != TFileAction.COPY && actionOnFile.action != TFileAction.MOVE)) {
			pasteItem.setVisible(false);
		} else {
			pasteItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("");
		
		if(v.getId() == R.id.file_manager_list_view) {
			// The menu position indexes files, the shown and possibly filtered list, so the right
			// file is recorded.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			currentSelectedFile = files.get(info.position);
			
			menu.add(0, COMMAND_MOVE, 0,  R.string.move);
			menu.add(0, COMMAND_COPY, 0, R.string.copy);
			menu.add(0, COMMAND_RENAME, 0, R.string.rename);
			menu.add(0, COMMAND_DELETE, 0, R.string.delete);
		}
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		currentSelectedFile = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
			case R.id.exit_folder:
				finish();
				return true;
			case R.id.new_folder:
				String newName = TApp.getTApp().getString(R.string.new_folder);
				String title = TApp.getTApp().getString(R.string.new_folder_title);
	
				String message = TApp.getTApp().getString(R.string.new_folder_name);
						
	        	// Opens the shared name dialog with a default folder name; the folder is created
	        	// under the current path when OK is pressed.
	        	dialog(new File(path), TFileAction.NEW_DIR, title, message, newName);
	        	return true;
	        case R.id.paste_folder:
	        	paste();
	        	return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case COMMAND_RENAME: {   // rename
				
				if(currentSelectedFile == null) {
					return false;
				}
	
				File file = new File(currentSelectedFile.getAbsolutePath());
				String oldName = file.getName();
				
				String title;
				String message;
				
				if(file.isDirectory()) {
					message = TApp.getTApp().getString(R.string.rename_folder_label);
					message = String.format(message, oldName);
					title = TApp.getTApp().getString(R.string.rename_folder_title);
				} else {
					message = TApp.getTApp().getString(R.string.rename_file_label);
					message = String.format(message, oldName);
					title = TApp.getTApp().getString(R.string.rename_file_title);
				}

				dialog(file, TFileAction.RENAME, title, message, oldName);
				
				return true;
			}
			// Move and copy only record the source; nothing changes on disk until paste runs in
			// the destination folder.
			case COMMAND_MOVE: {
				
				actionOnFile = new TFileActionOnFile(currentSelectedFile.getAbsolutePath(), TFileAction.MOVE);
				
				return true;
			}
			case COMMAND_COPY: {
	
				actionOnFile = new TFileActionOnFile(currentSelectedFile.getAbsolutePath(), TFileAction.COPY);
				
				return true;
			}
			case COMMAND_PASTE: {
				paste();
				return true;
			} case COMMAND_DELETE: {

				if(currentSelectedFile == null) {
					return true;
				}

				// The file is captured now because the confirmation runs later, after the context
				// menu has closed and cleared currentSelectedFile.
				final File fileToDelete = new File(currentSelectedFile.getAbsolutePath());
				
				String message = TApp.getTApp().getString(R.string.want_to_delete);
				message = String.format(message, fileToDelete.getName());
				
	    	    new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							TFileManager.delete(fileToDelete);
							refresh();
						} catch(Throwable t) {
							Util.instance().exception(t);
						}
					}
				}).setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	    	    return true;
			}
			default:
				return false;
		}
	}
	
	/**
	 * Copies or moves the recorded source into the folder now shown. Only on success is the
	 * pending action cleared and the list reloaded; a TFileException shows its message and keeps
	 * the pending action, so the user can paste elsewhere.
	 */
	private void paste() {

		try {
			if(actionOnFile == null)
				return;
	
			File to = new File(path);
			File from = new File(actionOnFile.fileAbsolutePath);
	
			switch(actionOnFile.action) {
			case COPY:
				TFileManager.copy(from, to);
				break;
			case MOVE:
				TFileManager.move(from, to);
				break;
			}
	
			actionOnFile = null;
			refresh();
		} catch(TFileException e) {
			Util.instance().showNotifications(e.getMessage(), Toast.LENGTH_LONG);
		} catch(Throwable t) {
			Util.instance().exception(t);
		}
	}
	
	/**
	 * Shared name-entry dialog for rename and new folder. Rename builds the target next to the
	 * source, e.g. ".../A/old" to ".../A/new", shows a folder or file exists message on failure
	 * and reloads either way. New folder shows a message matching what already occupies the name
	 * and reloads only on success.
	 */
	private void dialog(final File file, final TFileAction action, String title, String message, String oldName) {

		LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.save_entry_name, null);
        
        TextView nameLabel = (TextView)view.findViewById(R.id.name_label);
        nameLabel.setText(message);
        
        final EditText nameEdit = (EditText)view.findViewById(R.id.name_edit);
        nameEdit.setText(oldName);
        nameEdit.setSelection(oldName.length());
        nameEdit.requestFocus();
        
        new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(view)
		.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch(action) {
				case RENAME: {
					String name = nameEdit.getText().toString();
					File toFile = new File(file.getParent() + File.separator + name);
					if(!TFileManager.renameFile(file, toFile)) {
						if(file.isDirectory())
							Util.instance().showNotifications(R.string.folder_already_exists, Toast.LENGTH_LONG);
						else
							Util.instance().showNotifications(R.string.file_already_exists, Toast.LENGTH_LONG);
					}
					refresh();
					}break;
				case NEW_DIR: {
					String name = nameEdit.getText().toString();
					if(!TFileManager.createDir(file, name)) {
						if(new File(file, name).isDirectory()) {
							Util.instance().showNotifications(R.string.folder_already_exists, Toast.LENGTH_LONG);
						} else {
							Util.instance().showNotifications(R.string.file_already_exists, Toast.LENGTH_LONG);
						}
	        			return;
					}

					refresh();
				}
				}
			}
		}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
		
	}

	
    /**
     * Back climbs one folder, e.g. "/x/files/A/B" to "/x/files/A", and closes the screen only at
     * rootPath or when either path is unset.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(path == null || rootPath == null || rootPath.equals(path)) {
    			finish();
    			return true;
    		}
    		File f = new File(path);
    		path = f.getParent();
    		refresh();
    		return true; 
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * Reads the activity's files field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to show filter results. Rows reuse convertView when given,
     * and getItemId returns 0 for every row.
     */
    class MyAdapter extends BaseAdapter {
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.file_manager_row, null);
            }
            TextView tv = (TextView)v.findViewById(R.id.label);
            ImageView iv = (ImageView)v.findViewById(R.id.icon);
            
            TFile file = files.get(position);
            tv.setText(file.getName());
            
    		if(file.isDirectory())
            	iv.setImageResource(R.drawable.directory);
            else
            	iv.setImageResource(R.drawable.icon);
            return v;
    	}
    	@Override
    	public int getCount() {
    		return files.size();
    	}
    	@Override
    	public Object getItem(int position) {
    		return files.get(position);
    	}
    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}
    }
    
    /**
     * Created once and then reused, so one FileNameFilter serves every query.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new FileNameFilter();
        return filter;
    }

    /**
     * Case-insensitive substring match of file names against allData, e.g. query "Amp" keeps
     * "Amplifier" and "clamp" but not "Timer"; an empty query restores the whole listing. Results
     * are put into one reused list that publishResults installs as files, and the adapter is then
     * told to redraw.
     */
    private class FileNameFilter extends Filter {

        final ArrayList<TFile> list = new ArrayList<TFile>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString != null && filterString.toString().length() > 0) {

                final ArrayList<TFile> source = new ArrayList<TFile>();
                synchronized (this) {
                    source.addAll(allData);
                }
                list.clear();
    
                String filterableString;
    
                for (int i = 0; i < source.size(); i++) {
                	TFile filterableObject = source.get(i);
                    filterableString = filterableObject.getName();
    
                    if (filterableString.toLowerCase().contains("" + filterString)) {
                        list.add(filterableObject);
                    }
                }
    
                results.count = list.size();
                results.values = list;

            } else {
                synchronized (this) {
                    list.clear();
                    int size = allData.size();
                    for(int i = 0; i < size; i++) {
                        list.add(allData.get(i));
                    }
                    results.values = list;
                    results.count = list.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            files = (ArrayList<TFile>) results.values;
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Upgrades the chosen file in the background before it is opened. A subcircuit gets one
     * transform when needed; a circuit below 3.5 gets the 3.5 and then the 4.0 transform in order,
     * and one below 4.0 only the latter. publishProgress only triggers the spinner, so files
     * needing no conversion never show it. Any throwable yields null and a failure message and the
     * activity stays open; otherwise the path goes back under the open key and the activity
     * finishes.
     */
    private class ProjectConverter extends AsyncTask<TFile, Integer, TFile> {

        ProgressDialog mProgressBar;
        
        String mName = "";

        @Override
        protected TFile doInBackground(TFile... files) {

            TFile tf;
            tf = files[0];

            try {

            	// The name is taken before converting so the failure message can still name the
            	// file after tf is set to null.
            	mName = tf.getName();
                if(TFileUtils.isSubcircuit(tf)) {
                    if(TFileUtils.needSubcircuitsConversion50(tf)) {
                        publishProgress(0);
                        TFileUtils.doConversion(tf, R.raw.chip_transform);
                    }
                } else {
                    if(TFileUtils.needConversionTo35(tf)) { 
                        publishProgress(0);
                        TFileUtils.doConversion(tf, R.raw.transform_to_3_5);
                        TFileUtils.doConversion(tf, R.raw.transform_to_4_0);
                    } else if(TFileUtils.needConversionTo400(tf)) {
                    	publishProgress(0);
	                
                    	TFileUtils.doConversion(tf, R.raw.transform_to_4_0);
                    }
                }
            } catch (Throwable t) {
            	t.printStackTrace();
            	tf = null;
            }
            return tf;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Created on the first progress call only, so repeated calls never stack dialogs.
            if(mProgressBar == null) {
                mProgressBar = new ProgressDialog(ActivityFileManager.this);
                mProgressBar.setMessage(getString(R.string.converting_project_to_the_new_project_file_format));
                mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressBar.show();
            }
        }

        @Override
        protected void onPostExecute(TFile result) {
            if (mProgressBar != null) {
                mProgressBar.dismiss();
                mProgressBar = null;
            }
            if(result == null ) {
                String message = String.format(getString(
                        R.string.conversion_to_new_project_format_failed), mName);
                Util.instance().showNotifications(message, Toast.LENGTH_LONG);
            } else {
            	 Intent retData = new Intent();
                 retData.putExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT", result.getAbsolutePath());
                 setResult(Activity.RESULT_OK, retData);
                 finish();
            }
        }
    }
}
