element Kunde
comment Der Kunde wird angelegt
macro
element Bestellung
comment Bestellung aufgenommen
comment Noch offen
end
element Lager
macro
element Rechnung
end
comment Fertig
