package com.velsalix.app.avm.ui.widgets.slidingmenu.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsalix.app.avm.ui.BaseListAdapter;
import com.velsalix.app.avm.ui.widgets.slidingmenu.model.BaseSlidingMenuTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Frangment responsável por gerenciar abas em forma de lista de permite ser 
 * adicionado em uma SlidingMenu.
 * 
 */
public abstract class ListSlidingMenuFragment<T extends BaseSlidingMenuTab> extends BaseSlidingMenuFragment {

	private static final String TAG = SimpleSlidingMenuFragment.class.getName();
	
	private static final String KEY_LIST_TAB = TAG + ".key_list_tab";
	private static final String KEY_LIST_SHOW_TAB = TAG + ".key_list_show_tab";
	private static final String KEY_SELECTED_TAB = TAG + ".key_selected_tab";
	private static final String KEY_LAST_TAG_TAB = TAG + ".key_last_tag_tab";
	
	//Referência para o último identificador definido, isso é atualizado sempre que
	//o conteúdo é alterado.
	private String lastTagTab;
	
	//Views da classe.
	private ListView listView;
	
	//Lista de abas do fragmento.
	protected final ArrayList<T> listTabs;
	//Lista de abas que são exibidas.
	protected final ArrayList<T> listShowTabs;
	//Aba previamente selecionada.
	private BaseSlidingMenuTab selectedTab;
	
	/**
	 * The lists are final and created here. onCreate only fills them and never replaces them, so
	 * references held by subclasses or the adapter stay valid.
	 */
	public ListSlidingMenuFragment() {
		selectedTab = null;
		
		listTabs = new ArrayList<>();
		listShowTabs = new ArrayList<>();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	@CallSuper
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
        // After recreation the saved lists are appended to the empty ones and onCreateListTabs is
        // not called. On first creation every tab is visible, in the order onCreateListTabs
        // returns.
        if(savedInstanceState != null) {
            //Obtenha a lista de abas
            ArrayList<T> listTabs = savedInstanceState.getParcelableArrayList(KEY_LIST_TAB);
            this.listTabs.addAll(listTabs);
            
            ArrayList<T> listShowTab = savedInstanceState.getParcelableArrayList(KEY_LIST_SHOW_TAB);
            this.listShowTabs.addAll(listShowTab);
            
            selectedTab = savedInstanceState.getParcelable(KEY_SELECTED_TAB);
            
            lastTagTab = savedInstanceState.getString(KEY_LAST_TAG_TAB);
        }
        else {
        	listTabs.addAll(onCreateListTabs());
        	
        	//Adiciona todas abas visiveis.
        	listShowTabs.addAll(listTabs);
        }
    }
	
	@Override
	@CallSuper
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    //Obtenha as views que serão usadas.
        getViews();
        //Defina os listeners dos controles.
        setListeners();
        
        //create e set the list adapter
        ListView listView = getListView();
        // The adapter must be set before invalidateViews, because getAdapter casts whatever the
        // ListView holds.
        listView.setAdapter(onCreateListAdapter());
        
        //Atualize a lista.
        invalidateViews();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    outState.putParcelableArrayList(KEY_LIST_TAB, listTabs);
	    outState.putParcelableArrayList(KEY_LIST_SHOW_TAB, listShowTabs);
	    outState.putParcelable(KEY_SELECTED_TAB, selectedTab);
	    
	    outState.putString(KEY_LAST_TAG_TAB, lastTagTab);
	}
	
	/**
	 * Obtêm as referências dos controles utilizados pelo fragmento.
	 */
	private void getViews() {
		// The layout must contain a ListView with the id android.R.id.list. setListeners and
		// getAdapter depend on it.
		listView = (ListView)findViewById(android.R.id.list);
	}
	
	/**
	 * Define os listenners para a list view.
	 */
	protected void setListeners() {
	    listView.setOnItemClickListener(new ListItemClickListener());
	}
	
	/**
	 * Cria a lista de itens a serem mostrados.
	 * @return List.
	 */
	protected abstract List<T> onCreateListTabs();
	
	/**
	 * Cria o adapter ultilizado pela lista de abas.
	 * @return List view adapter.
	 */
	protected abstract AdapterListTabs onCreateListAdapter();
	
	/**
     * Define uma aba selecionada com base no seu identificador.
     * @param tagTab Identificador da aba.
     */
    protected void setTab(String tagTab) {
        setTab(tagTab, null);
    }
    
    /**
     * Define uma aba selecionada com base no seu identificador.
     * @param tagTab Identificador da aba.
     * @param bundle Objeto com dados extras.
     */
    protected void setTab(String tagTab, Bundle bundle) {
        // The call is a no-op when tagTab is already the current tab and either the content
        // fragment carries that tag or sub-categories are enabled. A tag that is not visible is
        // ignored with a warning. An unknown tag throws from getTabPosition.
        if(tagTab == null) {
            throw new IllegalArgumentException("tagTab can not be null.");
        }

        //obtenha a aba atual
        final BaseSlidingMenuTab currentTab = getCurrentTab();
        //Verifique se a aba atual é determinada.
        if(currentTab != null) {
            //Verifique se há alguma mudança de preferência de aba.
            if(tagTab.equals(currentTab.getTag())) {
                //Verifique se o conteúdo atual já é o esperado.
                if(activity.getContentFragment().getTag().equals(currentTab.getTag())
                        || isEnableSupportSubCategories()) {
                    //Não irá querer restabelecer o mesmo fragmento.
                    return;
                }
            }
        }
        
        if(!isShowTab(tagTab)) {
        	//Não faz nada.
        	Log.w(TAG, "The tab is not installed because it is not displayed.");
        	return;
        }
        
        //Faça a comutação do conteúdo.
        BaseSlidingMenuTab tab = listTabs.get(getTabPosition(tagTab));
        
        Fragment fragment = null;
        
        // A tab whose getNewFragment returns null leaves the content unchanged. selectedTab is not
        // updated here; it follows later through onChangeContentFragment.
        if((fragment = tab.getNewFragment()) != null) {
        	//Adicione o novo fragmento configurado.
        	activity.setContentFragment(
                    fragment,
                    tab.getTag(),
                    bundle,
                    isAddToBackStack());
        }
        
    }
	
	@Override
    public void onChangeContentFragment(Fragment oldFragment, Fragment newFragment) {
        super.onChangeContentFragment(oldFragment, newFragment);

        //Verifique se foi definido
        if(newFragment == null) {
            //Defina a aba padrão como nula.
            selectedTab = null;
        }
        else {
            // lastTagTab is kept even when that tab is hidden, so showTab can select it again
            // later. For an unknown or hidden tag, selectedTab keeps its previous value.
            lastTagTab = newFragment.getTag();
            //Define a aba atual
            if(lastTagTab != null
                    && isShowTab(lastTagTab)) {
                selectedTab = listTabs.get(getTabPosition(lastTagTab));
            }
        }
        
        //Atualize a lista.
        invalidateViews();
    }
	
	/**
	 * Obtêm o controle utilizado pelo fragmento.
	 * @return List view.
	 */
	protected ListView getListView() {
	    return listView;
	}
	
	/**
	 * Verifica se a aba está visível na lista.
	 * @param tagTab Identificador da aba.
	 * @return Verdadeiro caso a aba esteja visível na lsta.
	 */
	protected boolean isShowTab(String tagTab) {
        // The probe holds only the tag, so this lookup finds a tab only if
        // BaseSlidingMenuTab.equals matches on the tag alone. getTabPosition depends on the same
        // rule.
        final BaseSlidingMenuTab tab = new BaseSlidingMenuTab(null, tagTab);
        
        return listShowTabs.contains(tab);
    }
	
	/**
	 * Exibe uma aba com base no identificador.
	 * @param tagTab Identificador da aba.
	 */
	protected void showTab(String tagTab) {
	    //Verifique se a aba já está visível
        if(isShowTab(tagTab)) {
            return;
        }
        
        //Obtenha a aba que será exibida.
        int position = getTabPosition(tagTab);
        //Posição entre as abas visíveis: conte as visíveis que vêm antes dela.
        int showPosition = 0;
        // The visible list keeps the same order as listTabs. For example, with listTabs [A,B,C,D]
        // and visible [A,D], showing C (position 2) counts only A, so showPosition is 1 and the
        // result is [A,C,D].
        for(int i = 0; i < position; i++) {
            if(listShowTabs.contains(listTabs.get(i))) {
                showPosition++;
            }
        }
        listShowTabs.add(showPosition, listTabs.get(position));
        
        /*
         * Essa é uma solução para o caso em que uma aba é exibida e era a 
         * selecionada anteriormente
         */
        //Verifique se há uma aba anterior selecionada.
        if(lastTagTab != null
                && isShowTab(lastTagTab)) {
            //Obtenha a aba selecionada na lista de tabs e defina-a como atual.
             selectedTab = listTabs.get(getTabPosition(lastTagTab));
        }
	    
	    invalidateViews();
	}
	
	/**
	 * Oculta uma aba.
	 * @param tagTab Identificador da aba.
	 */
	protected void hideTab(String tagTab) {
	    if(!isShowTab(tagTab)) {
	        return;
	    }
	    
	    //Verifique se é possível remover a aba atual.
	    if(selectedTab != null && selectedTab.getTag().equals(tagTab)) {
	        Log.e(TAG, "You can not hide the currently selected tab");
	        return;
	    }
	    
	    listShowTabs.remove(listTabs.get(getTabPosition(tagTab)));
	    
	    invalidateViews();
	}
	
	/**
	 * Obtêm a posição da aba com base no seu identificador.
	 * @param tagTab Identificador da aba.
	 * @return Posição da aba na lista de tabs.
	 */
	protected Integer getTabPosition(String tagTab) {
	    final BaseSlidingMenuTab tab = new BaseSlidingMenuTab(null, tagTab);
        
        final int position = listTabs.indexOf(tab);
        
        //Verifique se foi encontrada
        if(position == -1) {
            // An unknown tag throws instead of returning -1. Every method that looks up a tab by
            // tag therefore throws for it too.
            throw new IllegalArgumentException("Not found tab");
        }
        
	    return position;
	}
	
	/**
     * Obtêm a aba atual.
     * @return Aba.
     */
	public BaseSlidingMenuTab getCurrentTab() {
        return selectedTab;
    }

	/**
	 * Define a aba atual.
	 * @param tab Aba.
	 */
	public void setCurrentTab(BaseSlidingMenuTab tab) {
		this.selectedTab = tab;
		
		//Atualiza a lista
		invalidateViews();
	}
	
	/**
	 * Obtêm o adaptador da lista.
	 * @return Adaptador da lista.
	 */
	protected AdapterListTabs getAdapter() {
	    // This is valid only after onViewCreated, because listView is null before then. That
	    // applies to every path that reaches invalidateViews.
	    return (AdapterListTabs)listView.getAdapter();
	}
	
	/**
	 * Atualiza as views dos controles.
	 */
	@CallSuper
	protected void invalidateViews() {
	    //Atualize o adapter.
        getAdapter().notifyDataSetChanged();
        //Atualize a list.
        listView.invalidateViews();
	}
	
	@Override
	public boolean onBackPressed() {
	    //Verifique se o menu está visível. 
	    if(activity.isMenuShowing()) {
	        //Retorne o conteúdo.
	        activity.showContent();
	        
	        // The first back press only closes the open menu. The back stack is popped only when
	        // the menu is already hidden.
	        return true;
	    }
	    
	    return popBackStackFragment();
	}
	
	//--------------------------------------------------------------------------
    // Class
    //--------------------------------------------------------------------------
    
    protected abstract class AdapterListTabs<Item> extends BaseListAdapter<Item>  {

        public AdapterListTabs(List<Item> items) {
            super(items);
        }
        
    }
	
	/**
     * An item click listener for components of the Adapter.
     */
	protected class ListItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    //Se não houver suporte à pilha de fragmentos limpe a pilha.
		    if(!isAddToBackStack()) {
		        // When the back stack is not used, earlier entries are cleared before the new tab
		        // is set.
		        clearBackStackFragment();
		    }
		    //Define a nova aba.
		    final BaseSlidingMenuTab tab = listShowTabs.get(position);
		    //Verifique se a propriedade clazz foi definida.
		    if(tab.getClazz() == null) {
		        // A tab without a class is not selectable. The click leaves the content as it is
		        // and the menu stays open.
		        return;
		    }
		    setTab(tab.getTag(), tab.getData());
		    //Exibe o conteúdo.
		    activity.showContent(100);
		}
	}
}
